/*
 * Answers the SDK's HTTP calls from files. startPost buffers the body, and finish passes it with
 * the headers to answer. answer checks the bearer token against the issued list, then writes or
 * reads the file named by the argument's path.
 */
package com.fenvolia.nosmoke.dropbox;

import android.content.Context;

import com.dropbox.core.http.HttpRequestor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for Dropbox's API server, which can't be reached here. It is plugged into the real SDK
 * through its own extension point (DbxRequestConfig takes an HttpRequestor) when the
 * dropbox_stand_in setting is on, and answers the two calls the app makes from a local folder:
 * files/upload keeps the body under its Dropbox path, files/download hands it back, or answers
 * path/not_found when nothing is stored there. Only tokens that the sign-in stand-in
 * (DropBoxSignInActivity) issued through issueToken() are let in.
 */
public class DropBoxStandIn extends HttpRequestor {

    private static final String TOKENS = ".tokens";

    private final File mFolder;

    public DropBoxStandIn(Context context) {
        mFolder = folder(context);
    }

    /** The local folder that plays the user's Dropbox. */
    static File folder(Context context) {
        File folder = new File(context.getFilesDir(), "dropbox-stand-in");
        folder.mkdirs();
        return folder;
    }

    /** Makes a new access token and remembers it as issued. */
    static String issueToken(Context context) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        try (FileWriter writer = new FileWriter(new File(folder(context), TOKENS), true)) {
            writer.write(token + "\n");
        }
        return token;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        // Unlike the SDK's standard requestor, which sends GET and PUT over HTTP, this one refuses
        // both with an IOException.
        throw new IOException("The Dropbox stand-in serves no GET: " + url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("The Dropbox stand-in serves no PUT: " + url);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            // No connection is opened, so close and abort do nothing here, unlike a real uploader;
            // the buffered body is only used when finish runs.
            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return answer(url, headers, body.toByteArray());
            }
        };
    }

    private Response answer(String url, Iterable<Header> headers, byte[] body) throws IOException {
        String token = null;
        String arg = null;
        for (Header header : headers) {
            if (header.getKey().equalsIgnoreCase("Authorization")) {
                token = header.getValue().replaceFirst("^Bearer ", "");
            } else if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) {
                arg = header.getValue();
            }
        }
        File tokens = new File(mFolder, TOKENS);
        if (token == null || !tokens.exists()
                || !Files.readAllLines(tokens.toPath()).contains(token)) {
            return json(401, "{\"error_summary\": \"invalid_access_token/\", "
                    + "\"error\": {\".tag\": \"invalid_access_token\"}}");
        }

        File file = new File(mFolder, readPath(arg));
        if (url.endsWith("/2/files/upload")) {
            file.getParentFile().mkdirs();
            // Any existing file is overwritten, and every field of the argument except path is
            // ignored. Dropbox's upload instead follows the argument's write mode.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(body);
            }
            return json(200, metadata(file));
        }
        if (url.endsWith("/2/files/download")) {
            if (!file.isFile()) {
                return json(409, "{\"error_summary\": \"path/not_found/\", "
                        + "\"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
            }
            Map<String, List<String>> responseHeaders = new HashMap<>();
            responseHeaders.put("content-type", Collections.singletonList("application/octet-stream"));
            responseHeaders.put("dropbox-api-result", Collections.singletonList(metadata(file)));
            return new Response(200, new FileInputStream(file), responseHeaders);
        }
        return json(400, "{\"error_summary\": \"unknown endpoint\"}");
    }

    private static Response json(int status, String body) {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("content-type", Arrays.asList("application/json"));
        InputStream in = new ByteArrayInputStream(body.getBytes());
        return new Response(status, in, headers);
    }

    /** The "path" of the call's JSON argument. */
    private static String readPath(String arg) throws IOException {
        JsonParser parser = new JsonFactory().createParser(arg == null ? "{}" : arg);
        while (parser.nextToken() != null) {
            if (parser.getCurrentToken() == JsonToken.FIELD_NAME && "path".equals(parser.getCurrentName())) {
                parser.nextToken();
                return parser.getText();
            }
        }
        throw new IOException("No path in " + arg);
    }

    /** The file's metadata as the SDK reads it from an upload or download answer. */
    private static String metadata(File file) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modified = format.format(new Date(file.lastModified()));
        StringWriter out = new StringWriter();
        JsonGenerator json = new JsonFactory().createGenerator(out);
        json.writeStartObject();
        json.writeStringField("name", file.getName());
        json.writeStringField("id", "id:" + file.getName());
        json.writeStringField("client_modified", modified);
        json.writeStringField("server_modified", modified);
        json.writeStringField("rev", String.format("%016x", file.lastModified()));
        json.writeNumberField("size", file.length());
        json.writeEndObject();
        json.close();
        return out.toString();
    }
}
