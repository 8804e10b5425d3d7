/*
 * Describes one gear model by name and type. On the first call it builds one shared catalog of all
 * models, grouped as the gear.txt resource beside this class lists them.
 */
package blob.catalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GearModel implements Gear {

	private static GearCatalog catalog;

	public final String name;
	private final int type;

	public GearModel(String name, int type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public int getType() {
		return this.type;
	}

	// The catalog in gear.txt: a "[group]" line starts a group, each "type=name" line below it is a model
	public static synchronized GearCatalog catalog() {
		// Synchronized with a null check, so the file is parsed once and later calls return the
		// same catalog.
		if (catalog == null) {
			List<GearGroup> groups = new ArrayList<>();
			List<GearModel> items = new ArrayList<>();
			String group = null;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(GearModel.class.getResourceAsStream("gear.txt"), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.startsWith("[")) {
						if (group != null) {
							groups.add(new GearGroup(group, items.toArray(new GearModel[0])));
						}
						// The name lies between the first "[" and the first "]", e.g. "[Desks]"
						// gives "Desks".
						group = line.substring(1, line.indexOf(']'));
						// toArray has already copied the items, so clearing the list leaves the
						// stored group intact.
						items.clear();
					} else if (!line.isBlank()) {
						int eq = line.indexOf('=');
						// The type is left of the first '=' and the name right of it, e.g.
						// "8=Desk" gives type 8, name "Desk".
						items.add(new GearModel(line.substring(eq + 1), Integer.parseInt(line.substring(0, eq))));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// The last group has no header after it, so it is stored once the file ends.
			groups.add(new GearGroup(group, items.toArray(new GearModel[0])));
			catalog = new GearCatalog(groups.toArray(new GearGroup[0]));
		}
		return catalog;
	}
}
