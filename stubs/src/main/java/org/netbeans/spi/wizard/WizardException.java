// Stands in for org.netbeans.spi.wizard.WizardException of the NetBeans wizard library, which no registry serves.
// The program only names it in 'throws' clauses of WizardResultProducer.finish.
package org.netbeans.spi.wizard;

/**
 * Thrown by a wizard's result producer when it cannot finish.
 */
public class WizardException extends Exception
{
	public WizardException(String message)
	{
		super(message);
	}
}
