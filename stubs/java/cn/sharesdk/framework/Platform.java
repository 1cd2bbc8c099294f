/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform): the target a share went to.
 * The stand-in shares through Android's chooser, which does not tell which app took
 * the content, so a Platform carries nothing.
 */
package cn.sharesdk.framework;

public class Platform {
}
