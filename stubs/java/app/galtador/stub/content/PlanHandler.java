package app.galtador.stub.content;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the app's content server, which can't be had here: GET /plans/&lt;id&gt; answers
 * a network plan (the "maps" entry lists them) as a PNG drawn from the network: the lines between
 * the plan's stops in their colours, the stops as dots with their names.
 */
final class PlanHandler implements ContentHandler {

    private static final int WIDTH = 1200;
    private static final int HEIGHT = 900;
    private static final int MARGIN = 80;

    @Override
    public String prefix() {
        return "/plans";
    }

    @Override
    public ContentReply handle(ContentCall call, StubContentState state) throws IOException {
        String id = call.rest(prefix());
        TransitState transit = state.getTransit();
        List<JourneyNetwork.Stop> stops = transit.planStops(id);
        if (stops == null) {
            return ContentReply.notFound(id);
        }
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (JourneyNetwork.Stop stop : stops) {
            minLat = Math.min(minLat, stop.lat);
            maxLat = Math.max(maxLat, stop.lat);
            minLon = Math.min(minLon, stop.lon);
            maxLon = Math.max(maxLon, stop.lon);
        }
        double scale = Math.min((WIDTH - 2 * MARGIN) / Math.max(maxLon - minLon, 1e-6),
                (HEIGHT - 2 * MARGIN) / Math.max(maxLat - minLat, 1e-6));

        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setStroke(new BasicStroke(6));
        for (JourneyNetwork.Line line : transit.network.lines) {
            g.setColor(Color.decode(TransitState.colorOf(line)));
            for (int i = 0; i + 1 < line.stops.length; i++) {
                JourneyNetwork.Stop a = transit.network.stops.get(line.stops[i]);
                JourneyNetwork.Stop b = transit.network.stops.get(line.stops[i + 1]);
                if (stops.contains(a) && stops.contains(b)) {
                    g.drawLine(x(a, minLon, scale), y(a, maxLat, scale), x(b, minLon, scale), y(b, maxLat, scale));
                }
            }
        }
        for (JourneyNetwork.Stop stop : stops) {
            int x = x(stop, minLon, scale);
            int y = y(stop, maxLat, scale);
            g.setColor(Color.WHITE);
            g.fillOval(x - 8, y - 8, 16, 16);
            g.setColor(Color.BLACK);
            g.drawOval(x - 8, y - 8, 16, 16);
            g.drawString(stop.displayName(), x + 12, y - 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new ContentReply(200, "image/png", out.toByteArray());
    }

    private static int x(JourneyNetwork.Stop stop, double minLon, double scale) {
        return MARGIN + (int) Math.round((stop.lon - minLon) * scale);
    }

    private static int y(JourneyNetwork.Stop stop, double maxLat, double scale) {
        return MARGIN + (int) Math.round((maxLat - stop.lat) * scale);
    }
}
