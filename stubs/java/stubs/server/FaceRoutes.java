package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the cloud face detection service that ImageUploader posts a photo to
 * (multipart field "file", a JPEG). It finds no face itself: it reads the photo's size from the
 * JPEG header and places the face of the data file face/landmark72.txt (72 points in a unit
 * face box, with an age) in the middle of that photo, half its shorter side wide. It answers in
 * the service's shape: {"result":{"face_num":1,"face_list":[{age, yaw, pitch, roll, landmark72}]}}, or
 * face_num 0 when the upload holds no readable JPEG.
 */
public final class FaceRoutes {

    private FaceRoutes() {
    }

    public static void register(BackendServer server) {
        server.routes.put("/face", (s, method, query, body) -> detect(s, body));
    }

    private static String detect(BackendServer server, String body) throws IOException {
        int[] size = jpegSize(body.getBytes(StandardCharsets.ISO_8859_1));
        if (size == null) {
            return "{\"result\":{\"face_num\":0,\"face_list\":[]}}";
        }
        // First line "age N", then one "x y" line a point.
        String[] lines = new String(Files.readAllBytes(new File(server.dataDir, "face/landmark72.txt").toPath()),
                StandardCharsets.UTF_8).trim().split("\\s*\n\\s*");
        double side = Math.min(size[0], size[1]) / 2.0;
        double left = (size[0] - side) / 2.0;
        double top = (size[1] - side) / 2.0;
        StringBuilder points = new StringBuilder();
        for (int i = 1; i < lines.length; i++) {
            String[] xy = lines[i].split("\\s+");
            points.append(i > 1 ? "," : "").append("{\"x\":").append(left + Double.parseDouble(xy[0]) * side)
                    .append(",\"y\":").append(top + Double.parseDouble(xy[1]) * side).append('}');
        }
        return "{\"result\":{\"face_num\":1,\"face_list\":[{\"age\":" + lines[0].split("\\s+")[1]
                + ",\"yaw\":0,\"pitch\":0,\"roll\":0,\"landmark72\":[" + points + "]}]}}";
    }

    /**
     * Width and height from the first frame header (SOF0-SOF3) of the first JPEG in data, or null.
     */
    static int[] jpegSize(byte[] data) {
        int i = 0;
        while (i + 1 < data.length && !((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8)) {
            i++;
        }
        i += 2;
        while (i + 9 < data.length && (data[i] & 0xff) == 0xff) {
            int marker = data[i + 1] & 0xff;
            int length = ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xc3) {
                int height = ((data[i + 5] & 0xff) << 8) | (data[i + 6] & 0xff);
                int width = ((data[i + 7] & 0xff) << 8) | (data[i + 8] & 0xff);
                return new int[]{width, height};
            }
            i += 2 + length;
        }
        return null;
    }
}
