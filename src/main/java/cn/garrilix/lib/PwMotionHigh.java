package cn.garrilix.lib;

/**
 * The touch reader of the tools that follow two fingers (blur focus, partial tools).
 */
public class PwMotionHigh extends PwMotion {
}
