package cn.fenlavo.motu.effectlib;

/**
 * Which frame the frame picker chose: a downloaded archive (isDownlaod, with the zip in
 * inputString and its unzip folder in outputString) or a bundled frame named fileName.
 */
public class DynamicFrameParams {
    public boolean isDownlaod;
    public String inputString;
    public String outputString;
    public String fileName;
}
