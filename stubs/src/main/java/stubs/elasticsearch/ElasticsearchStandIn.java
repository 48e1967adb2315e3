/*
 * Stand-in for an Elasticsearch server: in memory on 127.0.0.1, it keeps indices (mappings and
 * documents) and answers as Elasticsearch does what LogORM sends. main [port (9200)] [version (7.10.2)].
 */
package stubs.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ElasticsearchStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|-?\\d+(?:\\.\\d+)?|[A-Za-z_][\\w.]*|<>|!=|>=|<=|[=<>(),*]|\\S");

    private final String version;
    private final int major;
    private final Map<String, ObjectNode> mappings = new HashMap<>();
    private final Map<String, Map<String, ObjectNode>> documents = new HashMap<>();
    private final HttpServer server;

    private ElasticsearchStandIn(int port, String version) throws IOException {
        this.version = version;
        this.major = Integer.parseInt(version.split("\\.")[0]);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ElasticsearchStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 9200, args.length > 1 ? args[1] : "7.10.2");
        System.out.println("Elasticsearch stand-in " + standIn.version + " on http://127.0.0.1:" + standIn.getPort());
    }

    /** Starts a stand-in; port 0 takes any free port. */
    public static ElasticsearchStandIn start(int port, String version) throws IOException {
        return new ElasticsearchStandIn(port, version);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonNode answer;
        try (Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    String.valueOf(exchange.getRequestURI().getQuery()), body.hasNext() ? body.next() : "");
        } catch (RuntimeException | IOException e) {
            // Every exception, whatever its cause, becomes a 400 parsing_exception that carries
            // the message, while Elasticsearch reports many such failures under other error types.
            answer = error(400, "parsing_exception", String.valueOf(e.getMessage()));
        }
        byte[] bytes = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.has("error") ? answer.path("status").asInt() : answer.path("found").asBoolean(true) ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonNode route(String method, String path, String query, String body) throws IOException {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String index = parts[0];
        String call = method + ' ' + (index.isEmpty() || index.startsWith("_") ? path
                : parts.length > 1 ? path.substring(path.indexOf('/', 1)) : "/{index}");
        ObjectNode answer = MAPPER.createObjectNode();
        if (major <= 6 && call.matches("PUT /\\{index}|.* /_mapping") && !query.contains("include_type_name=false")) {
            return error(400, "mapper_parsing_exception", "Root mapping definition has unsupported parameters");
        } else if (call.equals("GET /")) {
            // Only version.number is sent, while Elasticsearch also returns the node and cluster
            // names, build details and a tagline.
            answer.putObject("version").put("number", version);
            return answer;
        } else if (call.equals("POST /_bulk")) {
            return bulk(body);
        } else if (call.matches("POST /(_xpack/)?_?sql/translate")) {
            return path.contains("_xpack") != major <= 6 ? error(400, "invalid_index_name_exception", "Invalid index name [" + index + "]")
                    : new Translator(MAPPER.readTree(body).path("query").asText()).translate();
        } else if (call.equals("PUT /{index}")) {
            if (mappings.containsKey(index)) {
                return error(400, "resource_already_exists_exception", "index [" + index + "] already exists");
            }
            // Only mappings.properties of the body is kept and any index settings are dropped,
            // while Elasticsearch would apply them.
            createIndex(index, body.isEmpty() ? answer : MAPPER.readTree(body).path("mappings").path("properties"));
            return answer.put("acknowledged", true).put("index", index);
        } else if (!mappings.containsKey(index)) {
            return error(404, "index_not_found_exception", "no such index [" + index + "]");
        } else if (call.equals("GET /{index}") || call.equals("GET /_mapping")) {
            answer.putObject(index).putObject("mappings").set("properties", mappings.get(index));
        } else if (call.equals("PUT /_mapping")) {
            // Every field named is overwritten, while Elasticsearch refuses to change the type of
            // a field that is already mapped.
            mappings.get(index).setAll((ObjectNode) MAPPER.readTree(body).path("properties"));
            answer.put("acknowledged", true);
        } else if (call.equals("POST /_flush")) {
            answer.putObject("_shards").put("total", 1).put("successful", 1).put("failed", 0);
        } else if (call.startsWith("GET /_doc/") && parts.length == 3) {
            ObjectNode source = documents.get(index).get(parts[2]);
            // Elasticsearch also returns the document's _version, which this answer leaves out.
            answer.put("_index", index).put("_id", parts[2]).put("found", source != null).set("_source", source);
        } else {
            return error(405, "illegal_argument_exception", "no handler for " + method + ' ' + path);
        }
        return answer;
    }

    private void createIndex(String index, JsonNode properties) {
        mappings.put(index, properties.isObject() ? (ObjectNode) properties : MAPPER.createObjectNode());
        documents.put(index, new LinkedHashMap<>());
    }

    private JsonNode bulk(String body) throws IOException {
        long start = System.currentTimeMillis();
        ArrayNode items = MAPPER.createArrayNode();
        boolean errors = false;
        String[] lines = body.split("\n");
        // Each action line is read together with the next line as its source. Elasticsearch sends
        // a delete action with no source line, but here any action other than create or update
        // stores that next line as the document.
        for (int i = 0; i + 1 < lines.length; i += 2) {
            Map.Entry<String, JsonNode> action = MAPPER.readTree(lines[i]).fields().next();
            String index = action.getValue().path("_index").asText();
            String id = action.getValue().path("_id").asText();
            if (major <= 6 && !action.getValue().has("_type")) {
                return error(400, "action_request_validation_exception", "Validation Failed: 1: type is missing;");
            } else if (!mappings.containsKey(index)) {
                // The index gets an empty mapping and no document adds fields to it, while
                // Elasticsearch maps new fields dynamically by default.
                createIndex(index, MAPPER.createObjectNode());
            }
            Map<String, ObjectNode> docs = documents.get(index);
            ObjectNode source = (ObjectNode) MAPPER.readTree(lines[i + 1]);
            ObjectNode item = items.addObject().putObject(action.getKey()).put("_index", index).put("_id", id);
            if (action.getKey().equals("create") && docs.containsKey(id)) {
                item.put("status", 409).set("error", error(409, "version_conflict_engine_exception", "[" + id + "]: version conflict, document already exists").get("error"));
            } else if (action.getKey().equals("update") && !docs.containsKey(id)) {
                item.put("status", 404).set("error", error(404, "document_missing_exception", "[_doc][" + id + "]: document missing").get("error"));
            } else if (action.getKey().equals("update")) {
                docs.get(id).setAll((ObjectNode) source.path("doc"));
                item.put("status", 200);
            } else {
                item.put("status", docs.put(id, source) == null ? 201 : 200);
            }
            errors |= item.has("error");
        }
        ObjectNode answer = MAPPER.createObjectNode().put("took", System.currentTimeMillis() - start).put("errors", errors);
        answer.set("items", items);
        return answer;
    }

    private static ObjectNode error(int status, String type, String reason) {
        ObjectNode answer = MAPPER.createObjectNode();
        answer.putObject("error").put("type", type).put("reason", reason);
        return answer.put("status", status);
    }

    /** Reads SELECT c FROM "i" [WHERE cond] [LIMIT n] and writes the search it stands for. */
    private static final class Translator {
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        private Translator(String sql) {
            for (Matcher matcher = TOKEN.matcher(sql); matcher.find(); ) {
                tokens.add(matcher.group());
            }
        }

        private ObjectNode translate() {
            expect("SELECT");
            // The selected columns are skipped and never reach the output, while Elasticsearch
            // turns them into the fields that the search returns.
            while (!accept("FROM")) {
                next();
            }
            next();
            JsonNode query = accept("WHERE") ? or() : null;
            ObjectNode search = MAPPER.createObjectNode().put("size", accept("LIMIT") ? Integer.parseInt(next()) : 1000);
            // A clause this parser does not read, such as ORDER BY or GROUP BY, stops here as
            // mismatched input, though Elasticsearch SQL accepts both.
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("mismatched input '" + next() + "'");
            }
            return query == null ? search : (ObjectNode) search.set("query", query);
        }

        private JsonNode or() {
            return bool("should", "OR", this::and);
        }

        private JsonNode and() {
            return bool("must", "AND", this::not);
        }

        private JsonNode bool(String occur, String word, Supplier<JsonNode> operand) {
            ArrayNode operands = MAPPER.createArrayNode().add(operand.get());
            while (accept(word)) {
                operands.add(operand.get());
            }
            return operands.size() == 1 ? operands.get(0) : node("bool", node(occur, operands));
        }

        private JsonNode not() {
            return accept("NOT") ? negate(not()) : primary();
        }

        private JsonNode primary() {
            if (accept("(")) {
                JsonNode inner = or();
                expect(")");
                return inner;
            }
            String column = next();
            if (accept("IS")) {
                boolean not = accept("NOT");
                expect("NULL");
                JsonNode exists = node("exists", node("field", TextNode.valueOf(column)));
                return not ? exists : negate(exists);
            }
            boolean not = accept("NOT");
            JsonNode query;
            if (accept("IN")) {
                expect("(");
                ArrayNode values = MAPPER.createArrayNode().add(literal());
                while (accept(",")) {
                    values.add(literal());
                }
                expect(")");
                query = node("terms", node(column, values));
            } else if (accept("LIKE")) {
                query = node("wildcard", node(column, TextNode.valueOf(literal().asText().replace('%', '*').replace('_', '?'))));
            } else {
                String op = next();
                if (not || !op.matches("=|!=|<>|[<>]=?")) {
                    throw new IllegalArgumentException("mismatched input '" + op + "'");
                }
                not = op.equals("!=") || op.equals("<>");
                String range = (op.startsWith(">") ? "gt" : "lt") + (op.endsWith("=") ? "e" : "");
                query = op.matches("=|!=|<>") ? node("term", node(column, literal())) : node("range", node(column, node(range, literal())));
            }
            return not ? negate(query) : query;
        }

        private JsonNode literal() {
            String token = next();
            if (token.startsWith("'")) {
                return TextNode.valueOf(token.substring(1, token.length() - 1).replace("''", "'"));
            } else if (token.matches("(?i)true|false")) {
                return BooleanNode.valueOf(Boolean.parseBoolean(token));
            } else if (token.matches("-?\\d+(\\.\\d+)?")) {
                return MAPPER.valueToTree(new BigDecimal(token).scale() == 0 ? (Object) Long.valueOf(token) : new BigDecimal(token));
            }
            throw new IllegalArgumentException("expected a literal at '" + token + "'");
        }

        private static JsonNode negate(JsonNode query) {
            return node("bool", node("must_not", MAPPER.createArrayNode().add(query)));
        }

        private static JsonNode node(String name, JsonNode value) {
            return MAPPER.createObjectNode().set(name, value);
        }

        private boolean accept(String word) {
            boolean found = pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
            pos += found ? 1 : 0;
            return found;
        }

        private void expect(String word) {
            if (!accept(word)) {
                throw new IllegalArgumentException("expected " + word + " at token " + pos);
            }
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("unexpected end of statement");
            }
            return tokens.get(pos++);
        }
    }
}
