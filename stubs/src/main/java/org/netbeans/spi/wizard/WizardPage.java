// Stands in for org.netbeans.spi.wizard.WizardPage of the NetBeans wizard library, which no registry serves.
// Written from the program's pages: the named input components write their values into the wizard's
// settings map under their names, every change is checked with validateContents, and the answer is the
// page's problem (null = the user may go on; anything else, even "", blocks Next and Finish).
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * One step of a wizard.
 */
public class WizardPage extends JPanel
{
	private final String stepId;
	private final String stepDescription;
	private String problem = null;
	private Map settings = new HashMap();
	private Runnable problemListener = null;
	private boolean listening = false;
	private boolean validating = false;

	/**
	 * @param stepId the id of the step; an id starting with "NO_BACK" disables Back on this page
	 * @param stepDescription the title shown above the page
	 */
	public WizardPage(String stepId, String stepDescription)
	{
		this.stepId = stepId;
		this.stepDescription = stepDescription;
	}

	public static Wizard createWizard(String title, WizardPage[] pages, WizardResultProducer producer)
	{
		return new Wizard(title, pages, producer, null);
	}

	/**
	 * Checks the page after a change of the given component (null when the page is shown).
	 *
	 * @return null if the user may go on, otherwise the problem to show
	 */
	protected String validateContents(Component component, Object event)
	{
		return null;
	}

	/**
	 * Called each time the page is shown.
	 */
	protected void renderingPage()
	{
	}

	/**
	 * Sets the problem of this page; null lets the user go on. May be called from any thread.
	 */
	protected final void setProblem(final String problem)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setProblem(problem);
				}
			});
			return;
		}
		this.problem = problem;
		if (problemListener != null)
		{
			problemListener.run();
		}
	}

	/**
	 * @return the value stored in the wizard's settings under the given name
	 */
	protected final Object getWizardData(Object key)
	{
		return settings.get(key);
	}

	/**
	 * Stores the value of the component if it is named, then checks the page.
	 */
	protected final void userInputReceived(Component source, Object event)
	{
		storeValue(source);
		if (validating)
		{
			return;
		}
		validating = true;
		try
		{
			setProblem(validateContents(source, event));
		}
		finally
		{
			validating = false;
		}
	}

	public final String getStepId()
	{
		return stepId;
	}

	public final String getStepDescription()
	{
		return stepDescription;
	}

	public final String getProblem()
	{
		return problem;
	}

	/**
	 * Shows this page in a wizard run: it shares the run's settings and tells the listener of each change
	 * of its problem. Stores the values of its named components, then calls renderingPage and checks the page.
	 */
	public final void display(Map settings, Runnable problemListener)
	{
		this.settings = settings;
		this.problemListener = problemListener;
		if (!listening)
		{
			listenTo(this);
			listening = true;
		}
		storeValues();
		renderingPage();
		setProblem(validateContents(null, null));
	}

	/**
	 * Stores the values of all named components of the page, also those set by code.
	 */
	public final void storeValues()
	{
		storeValues(this);
	}

	private void storeValues(Container container)
	{
		for (Component component : container.getComponents())
		{
			storeValue(component);
			if (component instanceof Container)
			{
				storeValues((Container) component);
			}
		}
	}

	private void storeValue(Component component)
	{
		if (component.getName() != null && isInput(component))
		{
			settings.put(component.getName(), valueOf(component));
		}
	}

	private static boolean isInput(Component c)
	{
		return c instanceof JToggleButton || c instanceof JTextComponent || c instanceof JComboBox
				|| c instanceof JList || c instanceof JTree;
	}

	private static Object valueOf(Component c)
	{
		if (c instanceof JToggleButton)
		{
			return Boolean.valueOf(((JToggleButton) c).isSelected());
		}
		if (c instanceof JTextComponent)
		{
			return ((JTextComponent) c).getText();
		}
		if (c instanceof JComboBox)
		{
			return ((JComboBox) c).getSelectedItem();
		}
		if (c instanceof JList)
		{
			List selected = ((JList) c).getSelectedValuesList();
			if (selected.size() > 1)
			{
				return selected.toArray();
			}
			return selected.isEmpty() ? null : selected.get(0);
		}
		TreePath path = ((JTree) c).getSelectionPath();
		return path == null ? null : path.getLastPathComponent();
	}

	private void listenTo(Container container)
	{
		for (Component component : container.getComponents())
		{
			if (isInput(component))
			{
				new InputListener(component);
			}
			if (component instanceof Container)
			{
				listenTo((Container) component);
			}
		}
	}

	/**
	 * Passes every change of one input component to userInputReceived.
	 */
	private class InputListener implements DocumentListener, ItemListener, ActionListener, ListSelectionListener,
			TreeSelectionListener
	{
		private final Component component;

		InputListener(Component c)
		{
			component = c;
			if (c instanceof JToggleButton)
			{
				((JToggleButton) c).addItemListener(this);
			}
			else if (c instanceof JTextComponent)
			{
				((JTextComponent) c).getDocument().addDocumentListener(this);
			}
			else if (c instanceof JComboBox)
			{
				((JComboBox) c).addActionListener(this);
			}
			else if (c instanceof JList)
			{
				((JList) c).addListSelectionListener(this);
			}
			else
			{
				((JTree) c).addTreeSelectionListener(this);
			}
		}

		public void insertUpdate(DocumentEvent e)
		{
			userInputReceived(component, e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			userInputReceived(component, e);
		}

		public void changedUpdate(DocumentEvent e)
		{
			userInputReceived(component, e);
		}

		public void itemStateChanged(ItemEvent e)
		{
			userInputReceived(component, e);
		}

		public void actionPerformed(ActionEvent e)
		{
			userInputReceived(component, e);
		}

		public void valueChanged(ListSelectionEvent e)
		{
			userInputReceived(component, e);
		}

		public void valueChanged(TreeSelectionEvent e)
		{
			userInputReceived(component, e);
		}
	}

	/**
	 * Makes the result of a wizard when the user clicks Finish, and decides whether Cancel closes it.
	 */
	public static interface WizardResultProducer
	{
		Object finish(Map settings) throws WizardException;

		boolean cancel(Map settings);
	}
}
