/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.BitmapDescriptor): a marker icon.
 * The stand-in map draws no icons.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
