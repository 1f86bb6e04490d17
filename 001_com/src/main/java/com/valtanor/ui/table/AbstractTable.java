/*
 * A base JTable whose cell renderers and editors are built by reflection from XML configuration,
 * looked up by alias. A static global document, loaded once by init, is shared by all tables. Each
 * table may also have its own configDoc, which is searched first. Built renderers and editors are
 * cached in per-table hashtables keyed by alias, and a per-table context map is open to subclasses
 * and callers. An alias found only in the global document needs init to have set that document
 * beforehand.
 */
package com.valtanor.ui.table;

import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public abstract class AbstractTable extends JTable
{
	private static Logger log = Logger.getLogger("AbstractTable");

	/**
	 * Maps each alias to its built editor; filled by instantiateEditor.
	 */
	protected Hashtable hEditors = new Hashtable(20);
	protected Hashtable hRenderers = new Hashtable(20);
	/**
	 * Shared by every table; set by either init overload.
	 */
	protected static Document globalDoc = null;
	protected Document configDoc = null;
	/**
	 * CommonTable replaces this map with the one its caller passes in.
	 */
	protected Hashtable context = new Hashtable(20);


	public AbstractTable()
	{
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public static synchronized Document init(String resourceName)
	{
		// Later calls return the cached document without reading again, even when given a
		// different resource name.
		if (globalDoc != null) return globalDoc;

		try
		{
			// The resource is resolved relative to SAXReader's class.
			globalDoc = new SAXReader().read(SAXReader.class.getResource(resourceName));
		}
		catch (Exception ex)
		{
			// On any read failure an empty document is kept, so later alias lookups find no node
			// instead of hitting null.
			globalDoc = DocumentHelper.createDocument();
			System.out.println("CommonTable.init() error: " + ex.getMessage());
		}

		return globalDoc;
	}

	public static synchronized void init(Document globalDoc)
	{
		// Replaces the shared document unconditionally, even if init(String) already loaded one.
		AbstractTable.globalDoc = globalDoc;
	}

	protected void initGUI()
	{
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		getTableHeader().setReorderingAllowed(false);		
		// Commits any edit in progress when the table loses focus.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	protected void instantiateRenderer(String ref) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		// A blank alias means default rendering, so nothing is built.
		if (ref.trim().length() == 0) return;

		// Abort if the renderer has already been loaded.
		if (hRenderers.containsKey(ref)) return;

		Node nRenderer = null;
		Properties props = new Properties();

		if (configDoc != null)
		{
			// The alias is inserted straight into the XPath, which matches a Renderer element
			// whose alias child equals it.
			nRenderer = configDoc.selectSingleNode("//Renderer[alias='" + ref + "']");
		}

		if (nRenderer == null)
		{
			nRenderer = globalDoc.selectSingleNode("//Renderer[alias='" + ref + "']");
		}

		if (nRenderer == null)
		{
			System.out.println("Bad table renderer (skipping): " + ref);
			return;
		}

		String targetClass = nRenderer.valueOf("class");

		// Each Param child becomes a name/value entry passed to the renderer's constructor.
		List<Node> nlParam = nRenderer.selectNodes("Parameters/Param");
		for (Node param : nlParam)
		{
			props.put(param.valueOf("name"), param.valueOf("value"));
		}

		TableCellRenderer renderer;
		try
		{
			Class[] paramTypes = { JTable.class, Properties.class };
			// A (JTable, Properties) constructor is preferred; without one the no-arg constructor
			// is used. Other reflection failures propagate to the caller.
			Constructor c = Class.forName(targetClass).getConstructor(paramTypes);
			renderer = (TableCellRenderer)c.newInstance(new Object[] { this, props });
		}
		catch (java.lang.NoSuchMethodException ex)
		{
			renderer = (TableCellRenderer)Class.forName(targetClass).newInstance();
		}

		// Cached so every cell that uses this alias shares one renderer instance.
		hRenderers.put(ref, renderer);
	}

	protected void instantiateEditor(String ref) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		if (ref.trim().length() == 0) return;

		// Abort if the editor has already been loaded.
		if (hEditors.containsKey(ref)) return;

		Node nEditor = null;

		Properties props = new Properties();

		if (configDoc != null)
		{
			nEditor = configDoc.selectSingleNode("//Editor[alias='" + ref + "']");
		}

		if (nEditor == null)
		{
			nEditor = globalDoc.selectSingleNode("//Editor[alias='" + ref + "']");
		}

		if (nEditor == null)
		{
			System.out.println("Bad table editor (skipping): " + ref);
			return;
		}

		String targetClass = nEditor.valueOf("class");

		List<Node> nlParam = nEditor.selectNodes("Parameters/Param");
		for (Node param : nlParam)
		{
			List<Node> items = param.selectNodes("value");
			// A Param with several value children becomes a Vector of their texts, such as the
			// "values" list ComboEditor reads. With one value or none, a single string is stored.
			if (items.size() > 1)
			{
				Vector<String> v = new Vector<String>(items.size());
				for (Node item : items)
				{
					v.addElement(item.getText());
				}
				props.put(param.valueOf("name"), v);
			}
			else
			{
				props.put(param.valueOf("name"), param.valueOf("value"));
			}
		}

		TableCellEditor editor;
		try
		{
			// Editors need an (AbstractTable, Properties) constructor and have no no-arg fallback.
			// Any failure is logged and leaves the alias uncached.
			Class[] paramTypes = { AbstractTable.class, Properties.class };
			Constructor c = Class.forName(targetClass).getConstructor(paramTypes);
			editor = (TableCellEditor)c.newInstance(new Object[] { this, props });
		}
		catch (Exception ex)
		{
			log.log(Level.SEVERE, "Problem constructing editor: " + ref, ex);
			return;
		}

		hEditors.put(ref, editor);
	}

	/**
	 * Hashtable rejects null keys and values, so both must be non-null.
	 */
	public void contextPut(String key, Object value)
	{
		context.put(key, value);
	}

	public Object contextGet(String key)
	{
		return context.get(key);
	}
}
