// Colour filter preview: right of "bound" the colour goes through the 512x512 lookup table in
// inputImageTexture2 (8x8 tiles of 64x64, blue picks the tile); "type" 1 shows the original.
precision mediump float;
varying vec2 textureCoordinate;
varying float positionX;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float bound;
uniform float type;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    if (positionX < bound || type > 0.5) {
        gl_FragColor = color;
        return;
    }
    float blue = color.b * 63.0;
    vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));
    vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));
    vec2 inTile = 0.5 / 512.0 + (63.0 / 512.0) * color.rg;
    vec4 c1 = texture2D(inputImageTexture2, tile1 * 0.125 + inTile);
    vec4 c2 = texture2D(inputImageTexture2, tile2 * 0.125 + inTile);
    gl_FragColor = vec4(mix(c1, c2, fract(blue)).rgb, color.a);
}
