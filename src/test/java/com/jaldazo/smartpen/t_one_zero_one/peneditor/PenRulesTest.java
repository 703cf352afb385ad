package com.jaldazo.smartpen.t_one_zero_one.peneditor;

import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

final class PenRulesTest {
    /** Pen units to the page canvas pixels, the mapping OidFragment draws with and the eraser tests. */
    static float[] toScreen(float x, float y) {
        float sx = x * ApplicationResources.BG_WIDTH / (ApplicationResources.A5_WIDTH / 1.3547f) + ApplicationResources.A5_X_OFFSET;
        float sy = (y - ApplicationResources.ratio) * ApplicationResources.BG_HEIGHT / (ApplicationResources.A5_HEIGHT / 1.3758f)
                + 2 * ApplicationResources.A5_Y_OFFSET;
        return new float[]{sx, sy};
    }
}
