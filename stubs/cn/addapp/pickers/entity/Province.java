// Stand-in for the addapp pickers' cn.addapp.pickers.entity.Province (jcenter/JitPack only, not on Maven Central).
// Parsed by fastjson: {"areaId":..,"areaName":..,"cities":[City..]}.
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

public class Province extends Area {

    private List<City> cities = new ArrayList<>();

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
