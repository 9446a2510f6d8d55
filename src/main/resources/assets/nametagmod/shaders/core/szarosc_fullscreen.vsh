#version 150

// Fullscreen quad: the quad buffer's positions run 0..1 and double as texture coordinates.
in vec3 Position;

out vec2 texCoord;

void main() {
    gl_Position = vec4(Position.xy * 2.0 - 1.0, 0.0, 1.0);
    texCoord = Position.xy;
}
