precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D texture0;
uniform float intensity;
void main() {
    vec4 color = texture2D(texture0, textureCoordinate);
    gl_FragColor = vec4(color.rgb, color.a * intensity);
}
