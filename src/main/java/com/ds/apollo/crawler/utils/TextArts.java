/*
 * Renders a string as ASCII art. The text is drawn into an in-memory image sized from font
 * metrics, and each pixel row becomes a line of symbols. generateArt fixes the font to Dialog and
 * the symbol to *. The text is measured on a throwaway 1x1 image before the real image is created.
 */
package com.ds.apollo.crawler.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextArts {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(TextArts.class);
    
    private static final String DEFAULT_ART_SYMBOL = "*";
    
    /**
     * These are Java's logical font names, which AWT maps to some installed font on any platform.
     */
    public enum TextFont {
        DIALOG("Dialog"),
        DIALOG_INPUT("DialogInput"),
        MONO("Monospaced"),
        SERIF("Serif"),
        SANS_SERIF("SansSerif"),
        ;

        private final String value;
        
        private TextFont(final String value) {
            this.value = value;
        }
        
        public String getValue() {
            return this.value;
        }
    }
    
    public static final String generateArt(final String text, final int fontSize) {
        return generateTextArt(text, fontSize, TextFont.DIALOG, DEFAULT_ART_SYMBOL);
    }
    
    private static final String generateTextArt(final String text, final int fontSize, final TextFont textFont, final String artSymbol) {
        final String fontName = textFont.getValue();
        
        final int width;
        // If measuring fails, the plain text is returned instead of art.
        try {
            width = findImageWidth(fontSize, text, fontName);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
               LOGGER.error("An error happened while generating text art", e);
            }
            return text;
        }        
        
        // create an image
        final BufferedImage img = new BufferedImage(width, fontSize, BufferedImage.TYPE_INT_RGB);

        final Graphics g = img.getGraphics();
        final Font font = new Font(fontName, Font.PLAIN, fontSize);
        g.setFont(font);

        // draws the rendered string
        // Drawn at ascent minus descent so the glyphs fit inside an image only fontSize high.
        g.drawString(text, 0, getBaselinePosition(g, font));
        
        final StringBuilder sb = new StringBuilder();
        
        // The output opens with this separator plus one before each kept row, so the art starts
        // after a blank line.
        sb.append(System.lineSeparator());
        
        StringBuilder lineBuilder = new StringBuilder();
        
        // builds the text matrix, skipping blank lines
        for (int y = 0; y < fontSize; y++) {
            
            // The builder is reused for every row, so it is emptied first.
            lineBuilder.setLength(0);
            
            for (int x = 0; x < width; x++) {
                // Pixels that read back as exactly white become the symbol and all others a space,
                // so each row is width characters long.
                lineBuilder.append(img.getRGB(x, y) == Color.WHITE.getRGB() ? artSymbol : " ");
            }
            
            // Rows with no lit pixel are dropped, which trims empty space above and below the
            // glyphs.
            if (!lineBuilder.toString().trim().isEmpty()) {
                
                sb.append(System.lineSeparator());
                sb.append(lineBuilder.toString());
            }
        }
        
        sb.append(System.lineSeparator());
        
        return sb.toString();
    }
    
    private static final int findImageWidth(final int fontSize, final String text, final String fontName) {
        final Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        final Font font = new Font(fontName, Font.PLAIN, fontSize);
        g.setFont(font);
        FontMetrics fMetrics = g.getFontMetrics();
        // The pixel width of the text sets the image width, one character column per pixel. An
        // empty text measures 0, and BufferedImage refuses a zero width with
        // IllegalArgumentException.
        return fMetrics.stringWidth(text);
    }
    
    private static final int getBaselinePosition(final Graphics g, final Font font) {
        FontMetrics fontMetrics = g.getFontMetrics(font);
        return fontMetrics.getAscent() - fontMetrics.getDescent();
    }
    
    private TextArts() {
        
    }
    
}
