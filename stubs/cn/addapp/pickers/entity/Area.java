// Stand-in for the addapp pickers' cn.addapp.pickers.entity area base (jcenter/JitPack only, not on Maven Central).
package cn.addapp.pickers.entity;

public abstract class Area {

    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
