# Writes com.selbero.azimov.AppResources from aapt's R.java: the code's second name for R. Each R type
# becomes a class whose fields hand on to R, and each alias that the code uses extends it.
BEGIN {
    alias["id"] = "IdRes"; alias["string"] = "StringRes"; alias["layout"] = "LayoutIds";
    alias["drawable"] = "DrawableIds DrawableRes"; alias["color"] = "ColorRes"; alias["dimen"] = "DimenRes";
    alias["integer"] = "IntegerRes IntRes"; alias["bool"] = "BoolRes"; alias["style"] = "StyleRes StyleIds";
    alias["plurals"] = "PluralsRes PluralRes PluralIds"; alias["menu"] = "MenuRes MenuIds";
    alias["anim"] = "AnimRes"; alias["attr"] = "AttrRes"; alias["array"] = "ArrayRes";
    print "package com.selbero.azimov;\n\n/** Generated from R at build time: the code's second name for R. */\npublic final class AppResources {"
}
/^    public static final class / { type = $5; if (type == "styleable") { type = "" } else { print "    public static class " type " {" } next }
/^    }/ { if (type != "") { print "    }"; n = split(alias[type], a, " "); for (i = 1; i <= n; i++) print "    public static final class " a[i] " extends " type " {}" } type = ""; next }
type != "" && /public static int/ { split($4, f, "="); print "        public static final int " f[1] " = R." type "." f[1] ";" }
END { print "}" }
