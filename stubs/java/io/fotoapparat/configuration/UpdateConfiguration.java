// Stand-in for Fotoapparat's configuration update: the settings to change on the open lens.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.selector.Selector;

/**
 * Only flash can be updated here, unlike the library's update.
 */
public class UpdateConfiguration {

    public final Selector<Flash> flash;

    private UpdateConfiguration(Selector<Flash> flash) {
        this.flash = flash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Selector<Flash> flash;

        public Builder flash(Selector<Flash> selector) {
            flash = selector;
            return this;
        }

        public UpdateConfiguration build() {
            return new UpdateConfiguration(flash);
        }
    }
}
