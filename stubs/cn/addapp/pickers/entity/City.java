// Stand-in for the addapp pickers' cn.addapp.pickers.entity.City (jcenter/JitPack only, not on Maven Central).
// Parsed by fastjson: {"areaId":..,"areaName":..,"counties":[County..]}.
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

public class City extends Area {

    private List<County> counties = new ArrayList<>();

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
    }
}
