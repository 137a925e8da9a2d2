attribute vec4 vPosition;
attribute vec2 inputTextureCoordinate;
uniform mat4 mvpMatrix;
varying vec2 textureCoordinate;
void main() {
    gl_Position = mvpMatrix * vPosition;
    textureCoordinate = inputTextureCoordinate;
}
