// Stand-in for LeanCloud's com.avos.avoscloud.AVFile: save uploads the file to the file storage of
// the local stand-in server (PUT /files/<name>, the host set by ServerConfig), which serves it by
// its http URL.
package com.avos.avoscloud;

import com.quavatra.cloud.common.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AVFile {

    final String name;
    String url;
    final String localPath;

    AVFile(String name, String url, String localPath) {
        this.name = name;
        this.url = url;
        this.localPath = localPath;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        if (absoluteLocalPath == null || !new File(absoluteLocalPath).isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        return new AVFile(name, null, absoluteLocalPath);
    }

    public synchronized void save() throws AVException {
        if (url != null) {
            return;
        }
        String ext = "";
        int dot = localPath.lastIndexOf('.');
        if (dot > localPath.lastIndexOf('/') && localPath.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = localPath.substring(dot);
        }
        // The stored name is a random id plus the local file's extension (photo.jpeg keeps .jpeg;
        // /a.b/photo keeps none), so the given name never reaches the server, unlike LeanCloud,
        // which records it with the file.
        String target = ServerConfig.url("http://files.app.example/files/" + LocalStore.newId() + ext);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            try (InputStream in = new FileInputStream(localPath); OutputStream out = connection.getOutputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            if (connection.getResponseCode() != 200) {
                throw new AVException(AVException.OTHER_CAUSE, "upload failed: " + connection.getResponseCode());
            }
        } catch (IOException e) {
            throw new AVException(e);
        }
        url = target;
    }

    public String getUrl() {
        return url;
    }
}
