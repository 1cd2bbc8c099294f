/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UpdateResponse). The stand-in
 * update check never finds an update, so a response carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
