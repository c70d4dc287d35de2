// Stand-in for MPAndroidChart's Highlight (the library is not served here): only the type of the
// highlighted values a chart is handed; the stand-in charts draw no highlight.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
