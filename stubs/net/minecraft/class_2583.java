// Stand-in for Minecraft's class_2583: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined,
                       class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10977(class_124 formatting) {
        Integer c = formatting != null ? formatting.method_532() : null;
        return new class_2583(c, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    /**
     * Only bold and italic set a flag here; any other formatting goes to method_10977, so
     * underline, strikethrough or reset replaces the color (null for non-color ones), where the
     * game sets that flag or, for reset, gives the empty style.
     */
    public class_2583 method_27706(class_124 formatting) {
        switch (formatting) {
            case field_1067: return method_10982(true);
            case field_1056: return method_10978(true);
            default: return method_10977(formatting);
        }
    }
}
