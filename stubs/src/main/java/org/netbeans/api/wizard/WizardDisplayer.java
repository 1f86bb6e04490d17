// Stands in for org.netbeans.api.wizard.WizardDisplayer of the NetBeans wizard library, which no registry serves.
// Shows a wizard in a modal dialog with the buttons "< Back", "Next >", "Finish", "Cancel" and, when an
// Action is given, "Help"; holds the settings map and the navigation, branching where the wizard branches.
package org.netbeans.api.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Shows a wizard and returns its result.
 */
public final class WizardDisplayer implements ActionListener
{
	private final Wizard wizard;
	private Wizard active;
	private final List<WizardPage> steps = new ArrayList<WizardPage>();
	private final Map settings = new HashMap();
	private int index = 0;
	private Object result = null;

	private final JDialog dialog;
	private final JLabel header = new JLabel();
	private final JPanel content = new JPanel(new BorderLayout());
	private final JLabel problemLabel = new JLabel(" ");
	private final JButton backButton = button("< Back", "back");
	private final JButton nextButton = button("Next >", "next");
	private final JButton finishButton = button("Finish", "finish");
	private final JButton cancelButton = button("Cancel", "cancel");

	private WizardDisplayer(Wizard wizard, Action help)
	{
		this.wizard = wizard;
		this.active = wizard;
		steps.addAll(Arrays.asList(wizard.getPages()));

		Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		dialog = new JDialog(owner, wizard.getTitle(), Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});

		header.setName("header");
		header.setFont(header.getFont().deriveFont(Font.BOLD, header.getFont().getSize2D() + 2f));
		header.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
		content.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
		problemLabel.setName("problem");
		problemLabel.setForeground(Color.RED.darker());
		problemLabel.setBorder(BorderFactory.createEmptyBorder(6, 12, 0, 12));

		JPanel buttons = new JPanel(new BorderLayout());
		if (help != null)
		{
			JButton helpButton = button("Help", "help");
			helpButton.addActionListener(help);
			JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
			left.add(helpButton);
			buttons.add(left, BorderLayout.WEST);
		}
		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		right.add(backButton);
		right.add(nextButton);
		right.add(finishButton);
		right.add(cancelButton);
		buttons.add(right, BorderLayout.EAST);

		JPanel south = new JPanel(new BorderLayout());
		south.add(problemLabel, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);

		dialog.getContentPane().add(header, BorderLayout.NORTH);
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		dialog.getContentPane().add(south, BorderLayout.SOUTH);
	}

	/**
	 * Shows the wizard in a modal dialog.
	 *
	 * @return the result of the wizard's finish, or null if it was cancelled
	 */
	public static Object showWizard(Wizard wizard)
	{
		return showWizard(wizard, null);
	}

	/**
	 * Shows the wizard in a modal dialog with a Help button running the given action.
	 *
	 * @return the result of the wizard's finish, or null if it was cancelled
	 */
	public static Object showWizard(Wizard wizard, Action help)
	{
		WizardDisplayer displayer = new WizardDisplayer(wizard, help);
		displayer.showStep(0);
		displayer.dialog.pack();
		Dimension size = displayer.dialog.getSize();
		displayer.dialog.setSize(Math.max(size.width, 600), Math.max(size.height, 420));
		displayer.dialog.setLocationRelativeTo(displayer.dialog.getOwner());
		displayer.dialog.setVisible(true);
		return displayer.result;
	}

	private JButton button(String text, String name)
	{
		JButton button = new JButton(text);
		button.setName(name);
		button.addActionListener(this);
		return button;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == backButton)
		{
			steps.get(index).storeValues();
			showStep(index - 1);
		}
		else if (source == nextButton)
		{
			next();
		}
		else if (source == finishButton)
		{
			finish();
		}
		else if (source == cancelButton)
		{
			cancel();
		}
	}

	private void showStep(int step)
	{
		index = step;
		WizardPage page = steps.get(index);
		content.removeAll();
		content.add(page, BorderLayout.CENTER);
		header.setText(page.getStepDescription());
		page.display(settings, new Runnable()
		{
			public void run()
			{
				updateButtons();
			}
		});
		content.revalidate();
		content.repaint();
		updateButtons();
	}

	/**
	 * @return true if a page follows the current one: a later step, or the branch after the wizard's last page
	 */
	private boolean hasNext()
	{
		return index < steps.size() - 1 || (wizard.hasBranches() && index == wizard.getPages().length - 1);
	}

	private void updateButtons()
	{
		WizardPage page = steps.get(index);
		String problem = page.getProblem();
		problemLabel.setText(problem == null || problem.length() == 0 ? " " : problem);
		backButton.setEnabled(index > 0 && !page.getStepId().startsWith("NO_BACK"));
		nextButton.setEnabled(problem == null && hasNext());
		finishButton.setEnabled(problem == null && !hasNext());
	}

	private void next()
	{
		WizardPage page = steps.get(index);
		page.storeValues();
		int basePages = wizard.getPages().length;
		if (wizard.hasBranches() && index == basePages - 1)
		{
			// the branch is chosen anew each time the user leaves the wizard's last page
			active = wizard.getWizardForStep(page.getStepId(), settings);
			steps.subList(basePages, steps.size()).clear();
			steps.addAll(Arrays.asList(active.getPages()));
		}
		showStep(index + 1);
	}

	private void finish()
	{
		steps.get(index).storeValues();
		try
		{
			result = active.finish(settings);
			dialog.dispose();
		}
		catch (WizardException e)
		{
			// A WizardException leaves the dialog open on the current page with its message shown.
			// The NetBeans library's displayer also moves back to the step that the exception
			// names.
			problemLabel.setText(e.getMessage());
		}
	}

	private void cancel()
	{
		if (active.cancel(settings))
		{
			result = null;
			dialog.dispose();
		}
	}
}
