// Stand-in for LeanCloud's com.avos.avoscloud.AVFile: save copies the file into the local store's
// files dir and serves it by its file:// URL.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        File dest = new File(LocalStore.get().filesDir(), LocalStore.newId() + ext);
        try {
            InputStream in = new FileInputStream(localPath);
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            throw new AVException(e);
        }
        url = "file://" + dest.getAbsolutePath();
    }

    public String getUrl() {
        return url;
    }
}
