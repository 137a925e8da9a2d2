// Photo filter preview: passes the quad and its texture coordinates; the x of the position lets
// the fragment shaders split the picture at "bound" (-1..1) for the before/after wipe.
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
varying vec2 textureCoordinate;
varying float positionX;

void main() {
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
    positionX = position.x;
}
