/*
 * Stand-in for ML Kit's translate model entry, which can't be had here: one downloaded on-device
 * model, named by its language code.
 */
package unnamed;

public final class LanguageItem {
    private final String name;

    public LanguageItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
