/*
 * Draws text from a bitmap font whose resource holds a glyph table followed by a PNG sheet. The
 * private constructor, reached through load, reads the table into glyphs by character code and
 * decodes the remaining bytes as the sheet image. drawString turns a MIDP anchor into a top-left
 * origin, using measureWidth for horizontal alignment and spaceWidth as the text height.
 * drawGlyphs then clips each glyph's rectangle out of the sheet and advances a cursor.
 * measureWidthWithSpacing measures with a caller-chosen gap instead of the spacing field.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image sheet;
    /**
     * Indexed by character code 0..255; each entry is {sheet x, sheet y, width, height, vertical
     * offset}, and a null entry means the font has no glyph for that code.
     */
    private int[][] glyphs;
    /**
     * Gap in pixels added after every glyph, and dropped once at the end of a measured width.
     */
    private int spacing = 1;
    /**
     * Serves as the text height for vertical anchoring, and as the width measureWidth reports for
     * text containing a character above 127.
     */
    private int spaceWidth;

    private BitmapFont(final String sheetPath, final int size) throws IOException {
        this.spaceWidth = size;
        InputStream inputStream;
        // A missing resource is reported as IOException before any parsing.
        if ((inputStream = this.getClass().getResourceAsStream(sheetPath)) == null)
            throw new IOException();
        // read to the end: available() and a single read() may give less than the whole resource
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            final byte[] chunk = new byte[1024];
            for (int n = inputStream.read(chunk); n != -1; n = inputStream.read(chunk)) {
                buffer.write(chunk, 0, n);
            }
        } catch (IOException ex) {
            // A read failure is only logged, and parsing continues on the bytes read so far.
            ex.printStackTrace();
        }
        final byte[] data = buffer.toByteArray();
        final int length = data.length;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ex3) {
                ex3.printStackTrace();
            }
        }
        this.glyphs = new int[256][];
        int i = 0;
        // glyph table entries of 6 bytes precede the embedded PNG signature
        while ((data[i] & 0xFF) != 0x89 || (data[i + 1] & 0xFF) != 0x50 ||
        (data[i + 2] & 0xFF) != 0x4E || (data[i + 3] & 0xFF) != 0x47) {
            final int code;
            // Each 6-byte entry is code, sheet x, sheet y, width, height and y offset, all read
            // unsigned; a repeated code overwrites the earlier entry.
            this.glyphs[code = (data[i] & 0xFF)] = new int[5];
            this.glyphs[code][0] = (data[i + 1] & 0xFF);
            this.glyphs[code][1] = (data[i + 2] & 0xFF);
            this.glyphs[code][2] = (data[i + 3] & 0xFF);
            this.glyphs[code][3] = (data[i + 4] & 0xFF);
            this.glyphs[code][4] = (data[i + 5] & 0xFF);
            i += 6;
        }
        // Everything from the signature onward is the image, so the first i bytes of table are cut
        // off before decoding.
        final byte[] data2 = new byte[length - i];
        System.arraycopy(data, i, data2, 0, length - i);
        this.sheet = Image.createImage(data2, 0, data2.length);
    }

    /**
     * The font is built with a space width of 14, which drawString uses for vertical placement.
     */
    public static BitmapFont load(final String sheetPath, final int space) throws IOException {
        final int spaceWidth = 14;
        return new BitmapFont(sheetPath, spaceWidth);
    }

    /**
     * Draws s so that (x, y) sits at the anchor point. Exactly one horizontal flag (LEFT 4,
     * HCENTER 1, RIGHT 8) and one vertical flag (TOP 16, VCENTER 2, BOTTOM 32) must be set. Any
     * other mix throws IllegalArgumentException, which is caught, so nothing is drawn; a null s is
     * swallowed the same way. Example: anchor 17 (HCENTER|TOP) with a 40-pixel string at x 64
     * starts at x 44 with no vertical shift.
     */
    public final void drawString(final Graphics g, final String s, final int x, final int y, final int anchor) {
        final int spacing = this.spacing;
        int drawX = 0;
        int drawY = 0;
        try {
            // BASELINE has no case in either switch, so an anchor using it falls through to the
            // throw.
            switch (anchor & 0x8 | (anchor & 0x4) | (anchor & 0x1)) {
                case 1:
                case 4:
                case 8: {
                    switch ((anchor & 0x10) | (anchor & 0x20) | (anchor & 0x2)) {
                        case 2:
                        case 16:
                        case 32: {
                            final int measureWidth = this.measureWidth(s);
                            int offsetX = 0;
                            if ((anchor & 0x8) != 0x0) {
                                offsetX = -measureWidth;
                            }
                            else if ((anchor & 0x1) != 0x0) {
                                offsetX = -(measureWidth >> 1);
                            }
                            drawX = x + offsetX;
                            final int spaceWidth = this.spaceWidth;
                            int offsetY = 0;
                            if ((anchor & 0x20) != 0x0) {
                                // Vertical placement treats spaceWidth as the text height: BOTTOM
                                // lifts the text by 14 and VCENTER by 7.
                                offsetY = -spaceWidth;
                            }
                            else if ((anchor & 0x2) != 0x0) {
                                offsetY = -(spaceWidth >> 1);
                            }
                            drawY = y + offsetY;
                            this.drawGlyphs(g, s, drawX, drawY, spacing);
                            return;
                        }
                    }
                    throw new IllegalArgumentException();
                }
            }
            throw new IllegalArgumentException();
        }
        catch (IllegalArgumentException ex) {}
        catch (NullPointerException ex2) {}
    }

    /**
     * Saves the caller's clip and narrows it for each glyph to that glyph's box, so only its
     * region of the sheet shows. The saved clip is restored after the last character.
     */
    private void drawGlyphs(final Graphics g, final String s, final int x, final int y, final int spacing) {
        final int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        int cursor = 0;
        for (int i = 0; i < s.length(); ++i) {
            int ch = s.charAt(i);
            try {
                ch &= Integer.MAX_VALUE;
                // Four typographic characters above 255 become ASCII: right single quote becomes
                // an apostrophe, en dash a hyphen, and both curly double quotes a straight quote.
                // Any other such character is skipped without moving the cursor.
                if (ch > 255) {
                    if (ch == 8217) {
                        ch = 39;
                    }
                    else if (ch == 8211) {
                        ch = 45;
                    }
                    else if (ch == 8220) {
                        ch = 34;
                    }
                    else {
                        if (ch != 8221) {
                            continue;
                        }
                        ch = 34;
                    }
                }
                final int clipX = clip[0];
                final int clipY = clip[1];
                final int clipWidth = clip[2];
                final int clipHeight = clip[3];
                final int glyphY = y + this.glyphs[ch][4];
                final int glyphWidth = this.glyphs[ch][2];
                final int glyphHeight = this.glyphs[ch][3];
                final int glyphX = x + cursor;
                final int[] bounds = new int[4];
                // Intersects the saved clip with the glyph box, taking the larger left and top
                // edges and the smaller right and bottom edges.
                bounds[0] = ((clipX > glyphX) ? clipX : glyphX);
                bounds[1] = ((clipY > glyphY) ? clipY : glyphY);
                bounds[2] = ((clipX + clipWidth < glyphX + glyphWidth) ? (clipX + clipWidth) : (glyphX + glyphWidth)) - bounds[0];
                bounds[3] = ((clipY + clipHeight < glyphY + glyphHeight) ? (clipY + clipHeight) : (glyphY + glyphHeight)) - bounds[1];
                g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
                // Shifting the whole sheet back by the glyph's sheet coordinates puts that glyph's
                // top-left at (glyphX, glyphY); anchor 20 is TOP|LEFT.
                g.drawImage(this.sheet, x + cursor - this.glyphs[ch][0], y - this.glyphs[ch][1] + this.glyphs[ch][4], 20);
                cursor += this.glyphs[ch][2] + spacing;
                // A space advances 3 pixels more than its glyph width plus spacing.
                if (ch == 32) {
                    cursor += 2 + 1;
                }
            }
            catch (NullPointerException ex) {
                // A code with no table entry throws NullPointerException on lookup; it is logged
                // and the cursor stays where it was.
                System.out.println("'" + s.charAt(i) + "'" + "(" + i + ")" + " cannot be found in the font.");
            }
        }
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Sums glyph widths plus spacing and drops the trailing gap. Widths 5 and 6 with spacing 1
     * give 6 + 7 - 1 = 12, and an empty string gives -1.
     */
    private int measureWidth(final String s) {
        int width = 0;
        for (int i = 0; i < s.length(); ++i) {
            try {
                // Any character above 127 ends the scan and makes the whole result spaceWidth.
                if ((s.charAt(i) & Integer.MAX_VALUE) > 127) {
                    return this.spaceWidth;
                }
                if (s.charAt(i) == ' ') {
                    // A space counts as 3 plus spacing, which is 4 with spacing 1, without reading
                    // the table.
                    width += 2 + this.spacing + 1;
                }
                else {
                    // A missing glyph throws here and is silently counted as zero width.
                    width += this.glyphs[s.charAt(i) & Integer.MAX_VALUE][2] + this.spacing;
                }
            }
            catch (NullPointerException ex) {}
        }
        return width - this.spacing;
    }

    /**
     * Works like measureWidth, but uses the caller's spacing and has no special case for spaces or
     * codes above 127. Missing glyphs are logged and add nothing, and an empty s gives -spacing.
     */
    public final int measureWidthWithSpacing(final String s, final int spacing) {
        int total = 0;
        for (int i = 0; i < s.length(); ++i) {
            try {
                total += this.glyphs[s.charAt(i) & Integer.MAX_VALUE][2] + spacing;
            }
            catch (NullPointerException ex) {
                System.out.println("'" + s.charAt(i) + "' cannot be found in the font.");
            }
        }
        return total - spacing;
    }
}
