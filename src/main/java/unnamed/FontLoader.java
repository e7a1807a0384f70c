package unnamed;

/**
 * Makes fonts from layout font specifications ("style,face,size").
 */
public final class FontLoader {
    private FontLoader() {
    }

    /**
     * Returns the font described by spec, or fallback when spec is missing or bad.
     */
    public static TextRenderer resolveFont(String spec, TextRenderer fallback) {
        if (spec == null || spec.trim().length() == 0) {
            return fallback;
        }
        try {
            int first = spec.indexOf(',');
            int second = spec.indexOf(',', first + 1);
            return new TextPainter(AppProperties.parseNumber(spec.substring(0, first).trim()),
                    AppProperties.parseNumber(spec.substring(first + 1, second).trim()),
                    AppProperties.parseNumber(spec.substring(second + 1).trim()));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
