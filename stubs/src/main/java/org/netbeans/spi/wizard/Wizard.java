// Stands in for org.netbeans.spi.wizard.Wizard of the NetBeans wizard library, which no registry serves.
// The program only passes it from WizardPage.createWizard / WizardBranchController.createWizard to
// WizardDisplayer.showWizard; the public members below are what the displayer reads.
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * A wizard: a title, its pages in order, the producer of its result and, for a branching wizard,
 * the controller that chooses the pages following the last one.
 */
public final class Wizard
{
	private final String title;
	private final WizardPage[] pages;
	private final WizardPage.WizardResultProducer producer;
	private final WizardBranchController branches;

	Wizard(String title, WizardPage[] pages, WizardPage.WizardResultProducer producer, WizardBranchController branches)
	{
		this.title = title;
		this.pages = pages;
		this.producer = producer;
		this.branches = branches;
	}

	public String getTitle()
	{
		return title;
	}

	public WizardPage[] getPages()
	{
		return pages;
	}

	/**
	 * @return true if the last page is followed by the pages of a wizard chosen by getWizardForStep
	 */
	public boolean hasBranches()
	{
		return branches != null;
	}

	/**
	 * @return the wizard whose pages follow the given step, chosen from the settings gathered so far
	 */
	public Wizard getWizardForStep(String stepId, Map settings)
	{
		return branches.getWizardForStep(stepId, settings);
	}

	/**
	 * @return the result of the wizard; without a producer, the settings themselves
	 */
	public Object finish(Map settings) throws WizardException
	{
		return producer == null ? settings : producer.finish(settings);
	}

	/**
	 * @return true if the wizard may close
	 */
	public boolean cancel(Map settings)
	{
		return producer == null || producer.cancel(settings);
	}
}
