/*
 * Holds the home-page display settings as a serializable pair: one item for visitors and one for
 * logged-in users. The constructor fills both with new items whose flags all start true, so a
 * fresh instance shows every section until a setter turns one off or replaces an item. The two
 * item types are static nested classes, so each can be built and serialized without an enclosing
 * HomeConfig.
 */
package com.vellelor.web.shared;

import java.io.Serializable;

public class HomeConfig implements Serializable {
    private HomeConfigPublicItem publicConfig;
    private HomeConfigItem config;

    /**
     * Calls initialize so both getters return non-null items from the start; the setters can still
     * replace either item with null.
     */
    public HomeConfig() {
        initialize();
    }

    private void initialize() {
        this.publicConfig = new HomeConfigPublicItem();
        this.config = new HomeConfigItem();

    }

    /**
     * Replaces the whole item, not its flags; the caller's object is stored by reference, so later
     * changes to it show through this getter.
     */
    public void setConfig(HomeConfigItem config) {
        this.config = config;
    }

    public HomeConfigItem getConfig() {
        return config;
    }

    public void setPublicConfig(HomeConfigPublicItem publicConfig) {
        this.publicConfig = publicConfig;
    }

    public HomeConfigPublicItem getPublicConfig() {
        return publicConfig;
    }

    /**
     * What the home page shows to a logged-in user. Everything is shown until it is turned off.
     */
    public static class HomeConfigItem implements Serializable {
        /**
         * Set at declaration, so a default-constructed item shows all three sections.
         */
        private boolean showOverview = true;
        private boolean showWelcome = true;
        private boolean showAnnouncement = true;

        /**
         * The readers use a show prefix rather than is or get, so JavaBeans introspection does not
         * pair them with the setters as properties.
         */
        public boolean showOverview() {
            return showOverview;
        }

        public void setShowOverview(boolean show) {
            this.showOverview = show;
        }

        public boolean showWelcome() {
            return showWelcome;
        }

        public void setShowWelcome(boolean show) {
            this.showWelcome = show;
        }

        public boolean showAnnouncement() {
            return showAnnouncement;
        }

        public void setShowAnnouncement(boolean show) {
            this.showAnnouncement = show;
        }
    }

    /**
     * What the public home page shows to a visitor. Everything is shown until it is turned off.
     */
    public static class HomeConfigPublicItem implements Serializable {
        /**
         * The visitor item has a FAQ flag but no overview flag, unlike the logged-in item.
         */
        private boolean showWelcome = true;
        private boolean showAnnouncement = true;
        private boolean showFaq = true;

        public boolean showWelcome() {
            return showWelcome;
        }

        public void setShowWelcome(boolean show) {
            this.showWelcome = show;
        }

        public boolean showAnnouncement() {
            return showAnnouncement;
        }

        public void setShowAnnouncement(boolean show) {
            this.showAnnouncement = show;
        }

        public boolean showFaq() {
            return showFaq;
        }

        public void setShowFaq(boolean show) {
            this.showFaq = show;
        }
    }
}
