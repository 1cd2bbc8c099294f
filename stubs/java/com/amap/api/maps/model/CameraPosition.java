/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.CameraPosition). The stand-in
 * map's camera never moves, so no position is ever handed out.
 */
package com.amap.api.maps.model;

public class CameraPosition {
}
