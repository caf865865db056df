/*
 * Reads the numeric ids out of a generated R.java, collects the resource names that the given res
 * folders define, and writes a values XML that pins those ids for aapt. Parsing R.java fills ids
 * with keys of the form "type/field". The folder walk fills defined with keys in the same form.
 * The output loop joins the two maps: id entries are always declared and made public, while other
 * types are made public only when a folder defines them. Arguments come in a fixed order: R.java,
 * then the output file, then one or more res folders.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes a values file that makes aapt give the packaged resources the ids of the kept R.java.
 * Every id of R.java becomes an id item; every resource that one of the res folders defines gets a public entry.
 * Usage: java build/ResIds.java R.java out.xml res-folder...
 */
public class ResIds {

	public static void main(String[] args) throws IOException {
		Map<String, String> ids = new LinkedHashMap<>();
		String type = null;
		Pattern klass = Pattern.compile("class (\\w+)\\s*\\{");
		Pattern field = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			Matcher k = klass.matcher(line);
			// Skipping the outer class R keeps type null until the first nested class, such as
			// string; type then stays set until the next class line.
			if (k.find() && !k.group(1).equals("R")) {
				type = k.group(1);
			}
			Matcher f = field.matcher(line);
			// Styleable fields are left out; the field pattern itself only accepts hex literals.
			if (type != null && !type.equals("styleable") && f.find()) {
				ids.put(type + "/" + f.group(1), f.group(2));
			}
		}
		Map<String, String> defined = new LinkedHashMap<>();
		Pattern value = Pattern.compile("<(string|color|dimen|style|integer|bool|attr|drawable|string-array|integer-array|array|item)\\s[^>]*?name=\"([^\"]+)\"[^>]*>");
		Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
		for (int i = 2; i < args.length; i++) {
			try (Stream<Path> files = Files.walk(Paths.get(args[i]))) {
				for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					// The folder name up to its first dash gives the type, so
					// drawable-hdpi/icon.png yields drawable/icon; qualified copies overwrite the
					// same key.
					String dir = p.getParent().getFileName().toString().split("-")[0];
					String name = p.getFileName().toString().replaceAll("\\..*$", "");
					if (!dir.equals("values")) {
						defined.put(dir + "/" + name, name);
						continue;
					}
					Matcher m = value.matcher(new String(Files.readAllBytes(p), "UTF-8"));
					while (m.find()) {
						String t = m.group(1);
						// Every kind of array maps to type array; an item takes its type from its
						// type attribute, and an item without one is skipped.
						if (t.endsWith("array")) {
							t = "array";
						} else if (t.equals("item")) {
							Matcher it = itemType.matcher(m.group());
							if (!it.find()) {
								continue;
							}
							t = it.group(1);
						}
						// Dots become underscores so the key matches the R.java field, while the
						// value keeps the real name, e.g. style Theme.Main gives key
						// style/Theme_Main and value Theme.Main.
						if (!m.group(2).startsWith("android:")) {
							defined.put(t + "/" + m.group(2).replace('.', '_'), m.group(2));
						}
					}
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, String> e : ids.entrySet()) {
			String[] tn = e.getKey().split("/");
			if (tn[0].equals("id")) {
				out.append("\t<item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
			}
			// Ids use their R.java field name; for other types, a name no folder defines yields no
			// public line.
			String name = tn[0].equals("id") ? tn[1] : defined.get(e.getKey());
			if (name != null) {
				out.append("\t<public type=\"").append(tn[0]).append("\" name=\"").append(name)
						.append("\" id=\"").append(e.getValue()).append("\"/>\n");
			}
		}
		Files.write(Paths.get(args[1]), out.append("</resources>\n").toString().getBytes("UTF-8"));
	}
}
