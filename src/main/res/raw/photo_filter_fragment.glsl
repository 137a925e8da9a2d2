// Photo filter preview: left of "bound" the colour is mapped by param1, right of it by param2.
// A param (scale, offset, amount) maps c to mix(c, c * scale + offset, amount).
precision mediump float;
varying vec2 textureCoordinate;
varying float positionX;
uniform sampler2D inputImageTexture;
uniform float bound;
uniform vec3 param1;
uniform vec3 param2;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 p = positionX < bound ? param1 : param2;
    vec3 mapped = clamp(color.rgb * p.x + p.y, 0.0, 1.0);
    gl_FragColor = vec4(mix(color.rgb, mapped, p.z), color.a);
}
