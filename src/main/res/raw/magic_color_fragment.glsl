// Colour splash for HueFilter: pixels whose hue lies in [rangeLow, rangeHigh] (0..1) keep their
// colour, all others turn grey. filterType 1 means the range wraps past 1 (rangeLow > rangeHigh).
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float rangeLow;
uniform float rangeHigh;
uniform float filterType;

vec3 rgb2hsv(vec3 c)
{
    vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
    vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));
    vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));
    float d = q.x - min(q.w, q.y);
    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + 1.0e-10)), d / (q.x + 1.0e-10), q.x);
}

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float hue = rgb2hsv(color.rgb).x;
    bool inRange = filterType < 1.5 ? (hue >= rangeLow || hue <= rangeHigh)
                                    : (hue >= rangeLow && hue <= rangeHigh);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = inRange ? color : vec4(vec3(grey), color.a);
}
