// Stand-in for the app's REST server: PNG card thumbnails and QR codes drawn with java.awt and zxing.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Images
{
    static
    {
        System.setProperty("java.awt.headless", "true");
    }

    static final int WIDTH = 640;
    static final int HEIGHT = 352;
    static final Pattern FIELDS = Pattern.compile("<div\\b[^>]*\\bclass\\s*=\\s*['\"][^'\"]*\\bfields\\b[^'\"]*['\"][^>]*>", Pattern.CASE_INSENSITIVE);

    private static final Pattern STYLE = Pattern.compile("\\bstyle\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")", Pattern.CASE_INSENSITIVE);
    private static final Pattern UPLOAD_URL = Pattern.compile("url\\(\\s*['\"]?[^)'\"]*/uploads/([0-9a-fA-F]+)");
    private static final Pattern RGB = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)");
    private static final Map<String, Color> NAMED = Map.of("white", Color.WHITE, "black", Color.BLACK, "red", Color.RED,
            "blue", Color.BLUE, "green", new Color(0, 128, 0), "gray", Color.GRAY, "grey", Color.GRAY);

    /** What one side of a card shows. */
    static final class Face
    {
        boolean back, publicSide;
        String title, subtitle;
        List<String> lines = List.of();
        Color background, color;
        BufferedImage backgroundImage, logo;
    }

    private Images()
    {
    }

    static Pattern byId(String id)
    {
        return Pattern.compile("<div\\b[^>]*\\bid\\s*=\\s*['\"]" + Pattern.quote(id) + "['\"][^>]*>", Pattern.CASE_INSENSITIVE);
    }

    /** The inline style of the first element matching tag, or null. */
    private static String style(String html, Pattern tag)
    {
        Matcher m = html == null ? null : tag.matcher(html);
        if (m == null || !m.find())
        {
            return null;
        }
        Matcher s = STYLE.matcher(m.group());
        return s.find() ? (s.group(1) != null ? s.group(1) : s.group(2)) : null;
    }

    private static String property(String style, String name)
    {
        if (style == null)
        {
            return null;
        }
        Matcher m = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(name) + "\\s*:\\s*([^;]+)", Pattern.CASE_INSENSITIVE).matcher(style);
        return m.find() ? m.group(1).trim() : null;
    }

    static Color styleColor(String html, Pattern tag, String name)
    {
        String value = property(style(html, tag), name);
        if (value == null)
        {
            return null;
        }
        value = value.toLowerCase();
        try
        {
            if (value.matches("#[0-9a-f]{6}"))
            {
                return new Color(Integer.parseInt(value.substring(1), 16));
            }
            if (value.matches("#[0-9a-f]{3}"))
            {
                int r = Character.digit(value.charAt(1), 16), g = Character.digit(value.charAt(2), 16), b = Character.digit(value.charAt(3), 16);
                return new Color(r * 17, g * 17, b * 17);
            }
            Matcher m = RGB.matcher(value);
            if (m.find())
            {
                return new Color(Math.min(255, Integer.parseInt(m.group(1))), Math.min(255, Integer.parseInt(m.group(2))),
                        Math.min(255, Integer.parseInt(m.group(3))));
            }
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return NAMED.get(value);
    }

    /** The upload id in the background-image url(...) of the element with this id, or null. */
    static String uploadIdInStyle(String html, String elementId)
    {
        String image = property(style(html, byId(elementId)), "background-image");
        Matcher m = image == null ? null : UPLOAD_URL.matcher(image);
        return m != null && m.find() ? m.group(1) : null;
    }

    static BufferedImage decode(byte[] bytes)
    {
        try
        {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        }
        catch (IOException | RuntimeException e)
        {
            return null;
        }
    }

    private static byte[] png(BufferedImage image)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static String fit(String text, FontMetrics metrics, int width)
    {
        if (metrics.stringWidth(text) <= width)
        {
            return text;
        }
        String cut = text;
        while (!cut.isEmpty() && metrics.stringWidth(cut + "...") > width)
        {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    private static void drawCover(Graphics2D g, BufferedImage image)
    {
        double scale = Math.max((double) WIDTH / image.getWidth(), (double) HEIGHT / image.getHeight());
        int w = (int) Math.ceil(image.getWidth() * scale), h = (int) Math.ceil(image.getHeight() * scale);
        g.drawImage(image, (WIDTH - w) / 2, (HEIGHT - h) / 2, w, h, null);
    }

    static byte[] card(Face face)
    {
        Color background = face.background != null ? face.background : Color.WHITE;
        Color color = face.color != null ? face.color : new Color(0x33, 0x33, 0x33);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(background);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        if (face.backgroundImage != null)
        {
            drawCover(g, face.backgroundImage);
        }
        int margin = 36, width = WIDTH - 2 * margin;
        if (face.logo != null && !face.back)
        {
            double scale = Math.min(96.0 / face.logo.getWidth(), 96.0 / face.logo.getHeight());
            g.drawImage(face.logo, margin, 28, (int) (face.logo.getWidth() * scale), (int) (face.logo.getHeight() * scale), null);
        }
        g.setColor(color);
        g.fillRect(margin, face.back ? 96 : HEIGHT - 150, 64, 4);
        String title = face.title == null ? "" : face.title;
        String subtitle = face.subtitle == null ? "" : face.subtitle;
        Font titleFont = new Font(Font.SANS_SERIF, Font.BOLD, face.back ? 30 : 36);
        Font subtitleFont = new Font(Font.SANS_SERIF, Font.PLAIN, face.back ? 20 : 24);
        Font lineFont = new Font(Font.SANS_SERIF, Font.PLAIN, 18);
        if (face.back)
        {
            g.setFont(titleFont);
            g.drawString(fit(title, g.getFontMetrics(), width), margin, 56);
            g.setFont(subtitleFont);
            g.drawString(fit(subtitle, g.getFontMetrics(), width), margin, 84);
            g.setFont(lineFont);
            int y = 136;
            for (String line : face.lines)
            {
                if (y > HEIGHT - 20)
                {
                    break;
                }
                g.drawString(fit(line, g.getFontMetrics(), width), margin, y);
                y += 28;
            }
        }
        else
        {
            g.setFont(titleFont);
            g.drawString(fit(title, g.getFontMetrics(), width), margin, HEIGHT - 104);
            g.setFont(subtitleFont);
            g.drawString(fit(subtitle, g.getFontMetrics(), width), margin, HEIGHT - 70);
            g.setFont(lineFont);
            if (!face.lines.isEmpty())
            {
                g.drawString(fit(face.lines.get(0), g.getFontMetrics(), width), margin, HEIGHT - 40);
            }
            if (face.publicSide)
            {
                String label = "bink";
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
                g.drawString(label, WIDTH - margin - g.getFontMetrics().stringWidth(label), 44);
            }
        }
        g.dispose();
        return png(image);
    }

    static byte[] qr(String text, int size)
    {
        try
        {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, Map.of(EncodeHintType.MARGIN, 1));
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++)
            {
                for (int x = 0; x < matrix.getWidth(); x++)
                {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return png(image);
        }
        catch (WriterException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
