attribute vec4 vPosition;
attribute vec4 inputTextureCoordinate;
uniform mat4 textureTransform;
varying vec2 textureCoordinate;
void main() {
    gl_Position = vPosition;
    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;
}
