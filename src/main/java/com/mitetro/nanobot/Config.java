package com.mitetro.nanobot;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file such as settings.yml or tools.yml. Keys are dotted paths into nested maps, e.g.
 * "settings.scan.time".
 */
public class Config {
	private final File file;
	private Map<String, Object> root = new LinkedHashMap<String, Object>();

	/**
	 * Loads the file when it exists; a missing or empty file is an empty config.
	 */
	@SuppressWarnings("unchecked")
	public Config(File file) {
		this.file = file;
		if (file.exists()) {
			try (FileReader reader = new FileReader(file)) {
				Object loaded = new Yaml().load(reader);
				if (loaded instanceof Map) {
					root = (Map<String, Object>) loaded;
				}
			} catch (IOException e) {e.printStackTrace();}
		}
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	/**
	 * Where the path holds nothing, sets the value and saves the file, creating its folder.
	 */
	@SuppressWarnings("unchecked")
	public void addDefault(String path, Object value) {
		if (get(path) != null) {
			return;
		}
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (FileWriter writer = new FileWriter(file)) {
			new Yaml(options).dump(root, writer);
		} catch (IOException e) {e.printStackTrace();}
	}

	/**
	 * The value as text, a number included; null where the path holds nothing.
	 */
	public String readString(String path) {
		Object value = get(path);
		return (value == null) ? null : String.valueOf(value);
	}

	/**
	 * 0 where the path holds nothing or no number.
	 */
	public Integer readInteger(String path) {
		return tr.strToInt(readString(path), 0);
	}

	public boolean readBoolean(String path) {
		return Boolean.parseBoolean(readString(path));
	}

	/**
	 * The keys of the section at the path, or the items of a list; empty where it holds nothing.
	 */
	public List<String> readStringList(String path) {
		Object value = get(path);
		List<String> list = new ArrayList<String>();
		if (value instanceof Map) {
			for (Object key : ((Map<?, ?>) value).keySet()) {
				list.add(String.valueOf(key));
			}
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}
}
