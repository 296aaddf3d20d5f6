/*
 * Appends a name and value to the implementing HeaderList, skipping empty names and null values.
 */
package unnamed;

import java.util.ArrayList;

public interface HeaderPutter {
	default HeaderList put(String name, String value) {
		HeaderName headerName = HeaderName.of(1, name);
		HeaderList headers = (HeaderList)this;
		if (!headerName.text.isEmpty() && value != null) {
			ArrayList entries = headers.entries;
			// The name and value are stored as two adjacent entries in one flat list.
			entries.add(headerName);
			entries.add(value);
		}

		return headers;
	}
}
