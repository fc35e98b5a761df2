/*
 * The sample event's media on the content server stand-in, all plain placeholders made here:
 * pictures (one solid colour each, PNG), the map region's tiles (a zip of solid tiles named
 * <zoom>/<x>/<tms y>.png, as the app's tile overlay reads them) over the area around CENTRE, and a
 * short audio and video file, served under files/ (ContentServer.addFile):
 *   files/pictures/<name>.png   main-hall, workshop-room-a, expo-floor, floor-plan
 *   files/maps/demo-tiles.zip   zoom levels 16 and 17, the tiles around CENTRE
 *   files/media/keynote.mp3, files/media/expo-tour.mp4
 */
package com.selbero.azimov.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class MediaFiles {

    /** The middle of the sample venues (latitude, longitude); the sample SQL places them around it. */
    static final double[] CENTRE = {45.0, 7.0};

    MediaFiles(ContentServer server) throws IOException {
        server.addFile("pictures/main-hall.png", png(320, 200, new Color(0x3F51B5)), "image/png");
        server.addFile("pictures/workshop-room-a.png", png(320, 200, new Color(0x009688)), "image/png");
        server.addFile("pictures/expo-floor.png", png(320, 200, new Color(0xFF9800)), "image/png");
        server.addFile("pictures/floor-plan.png", png(640, 480, new Color(0x607D8B)), "image/png");
        server.addFile("maps/demo-tiles.zip", tiles(), "application/zip");
        // not playable: the app's players (ExoPlayer 1 and VideoView stand-ins) are handed the url only
        server.addFile("media/keynote.mp3", new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}, "audio/mpeg");
        server.addFile("media/expo-tour.mp4", new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'}, "video/mp4");
    }

    static byte[] png(int width, int height, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(colour);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The 3 x 3 tiles around CENTRE at zoom 16 and 17 (Web Mercator), light and darker by turns. */
    private static byte[] tiles() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] light = png(256, 256, new Color(0xE8E4D8));
        byte[] dark = png(256, 256, new Color(0xCFC8B4));
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int zoom = 16; zoom <= 17; zoom++) {
                int n = 1 << zoom;
                int x = (int) Math.floor((CENTRE[1] + 180) / 360 * n);
                double lat = Math.toRadians(CENTRE[0]);
                int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        zip.putNextEntry(new ZipEntry(zoom + "/" + (x + dx) + "/" + (n - 1 - (y + dy)) + ".png"));
                        zip.write((dx + dy) % 2 == 0 ? light : dark);
                        zip.closeEntry();
                    }
                }
            }
        }
        return out.toByteArray();
    }
}
