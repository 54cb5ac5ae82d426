// Stand-in for the RandomColor library: a random opaque, fairly vivid colour.
package com.github.lzyzsd.randomcolor;

import android.graphics.Color;

import java.util.Random;

public class RandomColor {

    private final Random random = new Random();

    public int randomColor() {
        return Color.HSVToColor(new float[]{random.nextInt(360), 0.5f + random.nextFloat() / 2, 0.5f + random.nextFloat() * 0.45f});
    }
}
