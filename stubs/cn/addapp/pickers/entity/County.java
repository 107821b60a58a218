// Stand-in for the addapp pickers' cn.addapp.pickers.entity.County (jcenter/JitPack only, not on Maven Central).
package cn.addapp.pickers.entity;

public class County extends Area {
}
