/* Routes of the server replacement for feedback, version and download. */
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Misc {
    /** The feedback the app has sent, kept for the server's life. */
    private static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

    static void register(Backend backend) {
        backend.route("/feedback/dofeedback", p -> {
            for (String field : new String[] {"content", "name", "phone"}) {
                if (p.get(field) == null || p.get(field).isEmpty()) {
                    return Backend.fail("param.missing");
                }
            }
            synchronized (feedback) {
                feedback.add(p);
            }
            System.out.println("feedback from " + p.get("name") + " (" + p.get("phone") + "): " + p.get("content"));
            return Backend.ok(Backend.OK, "data", null);
        });
        // The newest version, when its build is later than the one the app sends; null otherwise.
        backend.route("/version/query", p -> {
            JsonObject newest = backend.data.getAsJsonObject("version");
            if (p.get("build") == null) {
                return Backend.fail("param.missing");
            }
            if (newest.get("build").getAsString().compareTo(p.get("build")) <= 0) {
                return Backend.ok(Backend.BLANK, "data", null);
            }
            JsonObject version = new JsonObject();
            version.add("version", newest.get("version"));
            version.add("description", newest.get("description"));
            version.addProperty("url", backend.root() + "r=/version/download&build="
                    + newest.get("build").getAsString() + "&token=" + p.get("token"));
            return Backend.ok(Backend.BLANK, "data", version);
        });
        backend.file("/version/download", p -> {
            JsonObject newest = backend.data.getAsJsonObject("version");
            if (!newest.get("build").getAsString().equals(p.get("build"))) {
                return null;
            }
            try {
                return Files.readAllBytes(Paths.get(backend.dataDir, newest.get("file").getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
