// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Stroke (not the vendor's code): an outline's
// width in pixels and colour, which only matter when drawn; nothing is drawn here.
package com.baidu.mapapi.map;

public final class Stroke {

    public Stroke(int strokeWidth, int color) {
    }
}
