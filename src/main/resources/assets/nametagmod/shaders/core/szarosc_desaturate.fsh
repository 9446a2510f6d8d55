#version 150

uniform sampler2D InSampler;

// Strength 0..1: 0 = the frame as it is, 1 = fully grey.
layout(std140) uniform SzaroscInfo {
    float Strength;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 c = texture(InSampler, texCoord);
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    fragColor = vec4(mix(c.rgb, vec3(grey), Strength), c.a);
}
