// Stands in for org.netbeans.spi.wizard.WizardBranchController of the NetBeans wizard library, which no
// registry serves. Used by listview/ImportWizard: one base page, then the pages of the wizard that
// getWizardForStep picks from the settings gathered on it.
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * A wizard whose first page is followed by the pages of one of several wizards, chosen from the
 * settings when the user leaves that page.
 */
public abstract class WizardBranchController
{
	private final WizardPage firstPage;

	/**
	 * @param title the title of the wizard (createWizard is given the one shown)
	 * @param firstPage the page shown before the branch
	 */
	protected WizardBranchController(String title, WizardPage firstPage)
	{
		this.firstPage = firstPage;
	}

	/**
	 * @return the wizard whose pages follow the given step
	 */
	protected abstract Wizard getWizardForStep(String step, Map settings);

	public final Wizard createWizard(String title)
	{
		return new Wizard(title, new WizardPage[] {firstPage}, null, this);
	}
}
