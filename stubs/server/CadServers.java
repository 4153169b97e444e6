/*
 * Stand-in for the app's servers (the *.example hosts its code calls), which cannot be had here: a
 * small working replacement on the JDK's HTTP server. All hosts share one port (default 80) and are
 * told apart by the Host header; stubs/hosts maps their names to 127.0.0.1. Every answer is
 * computed from the data folder and the request. Start: java server.CadServers DATA_DIR [PORT].
 *
 * Data folder layout:
 *   share/CODE.dwg, share/CODE.txt  a shared drawing by its code; the first line of CODE.txt is the
 *                                   drawing's name (GB2312, as the app reads it). The day's drawing
 *                                   is one of these pairs, picked by the day of the year. Uploads to
 *                                   www.cadshare.example (phone XML, picked files) are stored here.
 *   pc/CODE/                        a PC by its link code; its files are the PC's files
 *   release/version.properties      the release: ver_code, ver_name, desc, apk (a file in release/)
 *   fonts/NAME                      the fonts: fonts.example's list and files, and NAME.gz of
 *                                   www.cadshare.example's word_stock.php (gzipped on the fly)
 *   devices/N.txt                   the device catalogue of series N (1 EF, 2 PUMP, 3 HVAC): UTF-8,
 *                                   tab separated, first line the field names (goods_name,
 *                                   goods_version, shop_price, suppliers_name, suppliers_phone,
 *                                   goods_desc, goods_url, goods_thumb, ...), then one device a line
 *   devices/var.properties          the device server's switches (VAR_Show_MP2688=1)
 *   convert/                        the conversion server: uploads, UUID_t3.dwg and UUID.txt
 *   feedback.txt, stat.txt          written here: feedback messages, start reports
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class CadServers implements HttpHandler {
	private static final Charset LATIN1 = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;
	private final File data;
	private final int port;
	private HttpServer server;
	private ExecutorService pool;

	/** One request: host, path, form fields (query and body) and the uploaded file, if any */
	private static class Req {
		HttpExchange ex;
		String host, path, fileName;
		Map<String, String> f = new HashMap<String, String>();
		byte[] file;
	}

	public CadServers(File dataDir, int port) {
		this.data = dataDir;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new CadServers(new File(args[0]), port).start();
		System.out.println("CadServers listening on 127.0.0.1:" + port + ", data " + args[0]);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.ex = ex;
			r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
					.toLowerCase();
			r.path = ex.getRequestURI().getPath();
			form(r.f, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(r, body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
			else
				form(r.f, new String(body, LATIN1));
			route(r);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private void route(Req r) throws IOException {
		String k = r.host + r.path;
		File share = new File(data, "share"), fonts = new File(data, "fonts"), conv = new File(data, "convert");
		if (k.matches("(www\\.)?cadshare\\.example/share/.+"))
			file(r, share, r.path.substring(7));
		else if (k.equals("www.cadshare.example/version/get_version.php"))
			version(r);
		else if (k.matches("(www\\.)?cadshare\\.example/release/.+"))
			file(r, new File(data, "release"), r.path.substring(9));
		else if (k.equals("www.cadshare.example/upload_sharefile.php"))
			send(r, upload(r, share) == null ? 400 : 200, "1");
		else if (k.equals("www.cadshare.example/mobile_phone/word_stock.php"))
			gzFont(r, fonts);
		else if (k.equals("www.cadshare.example/stat/webservice.php"))
			send(r, 200, append("stat.txt", r.ex.getRequestURI().getRawQuery()));
		else if (k.equals("tuku.cadshare.example/minicad/phone_cad.php") || k.equals("drawings.example/minicad/phone_cad.php"))
			dayDrawing(r, share);
		else if (k.equals("fonts.example/mobilefont/mobilefont.xml"))
			fontList(r, fonts);
		else if (k.startsWith("fonts.example/mobilefont/"))
			file(r, fonts, r.path.substring(12));
		else if (k.equals("www.feedback.example/api/save_ajax.php"))
			feedback(r);
		else if (k.equals("files.example/pm/file.php"))
			pc(r);
		else if (k.equals("devices.example/gsinf/fl.php"))
			devices(r);
		else if (k.equals("convert.example/upload_sharefile.php"))
			convert(r, conv);
		else if (k.startsWith("convert.example/share/"))
			file(r, conv, r.path.substring(7));
		else
			send(r, 404, "");
	}

	// update check: result 1 with the release when it is newer than the caller's ver_code
	private void version(Req r) throws IOException {
		Properties rel = props(new File(data, "release/version.properties"));
		boolean newer = num(rel.getProperty("ver_code")) > num(r.f.get("ver_code"));
		StringBuilder x = new StringBuilder("<root>");
		tag(x, "result", newer ? "1" : "0");
		if (newer) {
			tag(x, "file_url", "http://" + r.host + "/release/" + rel.getProperty("apk", ""));
			tag(x, "desc", rel.getProperty("desc", ""));
			tag(x, "ver_code", rel.getProperty("ver_code"));
			tag(x, "ver_name", rel.getProperty("ver_name", ""));
		}
		xml(r, x.append("</root>"));
	}

	// the day's drawing: one of the shared CODE.txt + CODE.dwg pairs, by the day of the year
	private void dayDrawing(Req r, File share) throws IOException {
		List<String> codes = new ArrayList<String>();
		String[] names = share.list();
		if (names != null)
			for (String n : names)
				if (n.endsWith(".txt") && new File(share, n.replaceFirst("txt$", "dwg")).isFile())
					codes.add(n.substring(0, n.length() - 4));
		if (codes.isEmpty()) {
			send(r, 404, "");
			return;
		}
		java.util.Collections.sort(codes);
		String code = codes.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % codes.size());
		String[] lines = new String(Files.readAllBytes(new File(share, code + ".txt").toPath()), "GB2312")
				.split("\r?\n");
		StringBuilder x = new StringBuilder("<root>");
		tag(x, "code", code);
		tag(x, "file_name", lines.length > 0 && lines[0].trim().length() > 0 ? lines[0].trim() : code);
		tag(x, "file_size", (new File(share, code + ".dwg").length() / 1024 + 1) + "K");
		xml(r, x.append("</root>"));
	}

	// font NAME.gz: fonts/NAME gzipped (the same bytes each time, so Range resumes work)
	private void gzFont(Req r, File fonts) throws IOException {
		String n = r.f.get("file");
		File font = n != null && n.endsWith(".gz") ? in(fonts, n.substring(0, n.length() - 3)) : null;
		if (font == null || !font.isFile()) {
			send(r, 404, "");
			return;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bo);
		gz.write(Files.readAllBytes(font.toPath()));
		gz.close();
		bytes(r, bo.toByteArray());
	}

	private void fontList(Req r, File fonts) throws IOException {
		String[] names = fonts.list();
		StringBuilder x = new StringBuilder("<fonts>");
		if (names != null) {
			Arrays.sort(names);
			for (String n : names)
				tag(x, "font", n);
		}
		xml(r, x.append("</fonts>"));
	}

	private void feedback(Req r) throws IOException {
		String msg = r.f.get("messages");
		if (msg == null || msg.trim().length() == 0) {
			send(r, 200, "n");
			return;
		}
		append("feedback.txt", r.f.get("type1") + "\t" + msg.replace("\n", "\\n"));
		send(r, 200, "y");
	}

	// the PC program: act (connect, get_file_list, up, down) on the PC folder pc/CODE
	private void pc(Req r) throws IOException {
		String act = r.f.get("act"), code = r.f.get("code");
		File pc = code == null ? null : in(new File(data, "pc"), code);
		int ret = pc != null && pc.isDirectory() ? 1 : 0;
		if ("down".equals(act)) {
			File f = ret == 1 ? in(pc, pcName(r.f.get("filename"))) : null;
			if (f == null || !f.isFile())
				send(r, 404, "");
			else
				bytes(r, Files.readAllBytes(f.toPath()));
			return;
		}
		StringBuilder x = new StringBuilder();
		if (ret == 1 && "up".equals(act)) {
			File f = r.file == null ? null : in(pc, pcName(r.fileName));
			if (f == null)
				ret = 0;
			else
				Files.write(f.toPath(), r.file);
		} else if (ret == 1 && "get_file_list".equals(act)) {
			File[] files = pc.listFiles();
			Arrays.sort(files);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (File f : files) {
				if (!f.isFile())
					continue;
				x.append("<r i=\"").append(Base64.getEncoder().encodeToString(f.getName().getBytes(UTF8))
						.replace('/', '#')).append("\">");
				tag(x, "ctime", fmt.format(new Date(f.lastModified())));
				tag(x, "sz", String.valueOf(f.length()));
				x.append("</r>");
			}
		}
		xml(r, x.insert(0, "<root ret=\"" + ret + "\">").append("</root>"));
	}

	// a file name as the phone sends it: Base64 (maybe wrapped, "/" written "#", one leading "_")
	private static String pcName(String enc) {
		if (enc == null)
			return "";
		return new String(Base64.getMimeDecoder().decode(enc.replaceFirst("^_", "").replace('#', '/')), UTF8);
	}

	// device search: catalogue devices/TB.txt, rows whose goods_name holds a goods_name term of reqxml
	private void devices(Req r) throws IOException {
		String m = r.f.get("m"), c = r.f.get("c"), tb = String.valueOf(r.f.get("tb"));
		if ("var".equals(m)) {
			String v = c == null ? null : props(new File(data, "devices/var.properties")).getProperty(c);
			if (v == null)
				send(r, 404, "");
			else
				xml(r, tag(new StringBuilder("<root>"), c, v).append("</root>"));
			return;
		}
		List<String> terms = new ArrayList<String>();
		Matcher t = Pattern.compile("<goods_name[^>]*>([^<]*)</goods_name>").matcher(String.valueOf(r.f.get("reqxml")));
		while (t.find())
			if (t.group(1).trim().length() > 0)
				terms.add(t.group(1).trim());
		File cat = new File(data, "devices/" + tb + ".txt");
		StringBuilder x = new StringBuilder();
		if (tb.matches("\\d+") && cat.isFile()) {
			List<String> rows = Files.readAllLines(cat.toPath(), UTF8);
			String[] head = rows.isEmpty() ? new String[0] : rows.get(0).split("\t");
			int nameCol = Arrays.asList(head).indexOf("goods_name");
			for (int i = 1; i < rows.size() && nameCol >= 0; i++) {
				String[] cols = rows.get(i).split("\t", -1);
				boolean hit = false;
				for (String term : terms)
					hit |= cols.length > nameCol && cols[nameCol].contains(term);
				if (!hit)
					continue;
				x.append("<r i=\"").append(i).append("\">");
				for (int j = 0; j < head.length && j < cols.length; j++)
					if (cols[j].length() > 0)
						tag(x, head[j], cols[j]);
				x.append("</r>");
			}
		}
		xml(r, x.insert(0, "<root ret=\"" + (x.length() > 0 ? 1 : 0) + "\">").append("</root>"));
	}

	// the conversion program's stand-in: the upload UUID.dwg gives UUID_t3.dwg (a copy) and "1" in UUID.txt
	private void convert(Req r, File conv) throws IOException {
		File up = upload(r, conv);
		if (up == null || !up.getName().endsWith(".dwg")) {
			send(r, 400, "0");
			return;
		}
		String base = up.getName().substring(0, up.getName().length() - 4);
		Files.write(new File(conv, base + "_t3.dwg").toPath(), r.file);
		Files.write(new File(conv, base + ".txt").toPath(), "1\n".getBytes(LATIN1));
		send(r, 200, "1");
	}

	// upload_sharefile.php: the file part "message" stored under the name in "clientfile"
	private File upload(Req r, File dir) throws IOException {
		String name = r.f.get("clientfile");
		File f = name == null || r.file == null ? null : in(dir, name);
		if (f != null) {
			dir.mkdirs();
			Files.write(f.toPath(), r.file);
		}
		return f;
	}

	// a stored file; Range: bytes=N- gives 206 with the rest
	private void file(Req r, File dir, String name) throws IOException {
		File f = in(dir, name);
		if (f == null || !f.isFile())
			send(r, 404, "");
		else
			bytes(r, Files.readAllBytes(f.toPath()));
	}

	private void bytes(Req r, byte[] b) throws IOException {
		String range = r.ex.getRequestHeaders().getFirst("Range");
		long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.substring(6, range.length() - 1)) : -1;
		if (from > 0 && from >= b.length) {
			r.ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(r, 416, new byte[0]);
		} else if (from >= 0 && from < b.length) {
			r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			send(r, 206, Arrays.copyOfRange(b, (int) from, b.length));
		} else
			send(r, 200, b);
	}

	private void xml(Req r, StringBuilder x) throws IOException {
		r.ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(r, 200, x.toString());
	}

	private static void send(Req r, int code, String s) throws IOException {
		send(r, code, s.getBytes(UTF8));
	}

	private static void send(Req r, int code, byte[] b) throws IOException {
		r.ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			r.ex.getResponseBody().write(b);
	}

	private String append(String file, String line) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(data, file), true);
		out.write((line + "\n").getBytes(UTF8));
		out.close();
		return "1";
	}

	private static StringBuilder tag(StringBuilder x, String name, String text) {
		return x.append('<').append(name).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	// a file inside dir, or null when the name leads out of it
	private static File in(File dir, String name) throws IOException {
		File f = new File(dir, name);
		return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) ? f : null;
	}

	private static Properties props(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			InputStreamReader in = new InputStreamReader(new FileInputStream(f), UTF8);
			p.load(in);
			in.close();
		}
		return p;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static void form(Map<String, String> f, String s) throws IOException {
		if (s != null && s.length() > 0)
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					f.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
	}

	// multipart/form-data: text parts into the fields, the part with a filename as the upload
	private static void multipart(Req r, byte[] body, String boundary) {
		String s = new String(body, LATIN1), d = "--" + boundary;
		Pattern name = Pattern.compile(" name=\"([^\"]*)\""), fname = Pattern.compile("filename=\"([^\"]*)\"");
		for (int i = s.indexOf(d), j; i >= 0 && (j = s.indexOf("\r\n" + d, i + d.length())) >= 0; i = j + 2) {
			String part = s.substring(i + d.length(), j);
			int e = part.indexOf("\r\n\r\n");
			if (e < 0)
				continue;
			String head = new String(part.substring(0, e).getBytes(LATIN1), UTF8);
			byte[] value = part.substring(e + 4).getBytes(LATIN1);
			Matcher fn = fname.matcher(head), n = name.matcher(head);
			if (fn.find()) {
				r.fileName = fn.group(1).trim();
				r.file = value;
			} else if (n.find())
				r.f.put(n.group(1), new String(value, UTF8));
		}
	}
}
