// Stands in for ShareSDK's cn.sharesdk.framework.Platform (not served on Maven Central): only a parameter type here.
package cn.sharesdk.framework;

public abstract class Platform {
}
