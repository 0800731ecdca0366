package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkAction;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.Condition;
import com.ralvelor.s32ds.cle.cdt.sdk.core.condition.ConditionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;

import java.util.Locale;
import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * {@code <message type="info|warning|error" text=".."/>} action: reports its text to the user with the severity
 * given by {@code type}. It runs on its own in an actions group or as the successor of another action.
 */
public class MessageAction implements SdkAction {

	public static final String MESSAGE_ELEMENT = "message"; //$NON-NLS-1$
	public static final String MESSAGE_TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$
	public static final String MESSAGE_TEXT_ATTRIBUTE = "text"; //$NON-NLS-1$

	private static final String TYPE_INFO = "info"; //$NON-NLS-1$
	private static final String TYPE_INFORMATION = "information"; //$NON-NLS-1$
	private static final String TYPE_WARNING = "warning"; //$NON-NLS-1$
	private static final String TYPE_WARN = "warn"; //$NON-NLS-1$
	private static final String TYPE_ERROR = "error"; //$NON-NLS-1$

	private final String type;
	private final String text;
	private final String conditionRef;
	private String sdkId;
	private String toolChainId;

	/**
	 * Creates the action from its {@code <message>} element. The element may carry the actions holder as user data
	 * (a message declared directly in an actions group); a message nested in another action carries none.
	 *
	 * @param messageElement - the {@code <message>} element
	 */
	public MessageAction(Element messageElement) {
		this.type = messageElement.getAttribute(MESSAGE_TYPE_ATTRIBUTE);
		this.text = messageElement.getAttribute(MESSAGE_TEXT_ATTRIBUTE);
		this.conditionRef = messageElement.getAttribute("conditionRef"); //$NON-NLS-1$
		Object actionsHolder = messageElement.getUserData("action_holder"); //$NON-NLS-1$
		if (actionsHolder instanceof SdkActionsHolder) {
			this.sdkId = ((SdkActionsHolder) actionsHolder).getSdkId();
			this.toolChainId = ((SdkActionsHolder) actionsHolder).getToolChainId();
		}
	}

	/**
	 * Returns the severity of the message, taken from its {@code type}: {@link IStatus#ERROR} for {@code error},
	 * {@link IStatus#WARNING} for {@code warning}, {@link IStatus#INFO} otherwise.
	 *
	 * @return the severity
	 */
	public int getSeverity() {
		switch (type.trim().toLowerCase(Locale.ROOT)) {
		case TYPE_ERROR:
			return IStatus.ERROR;
		case TYPE_WARNING:
		case TYPE_WARN:
			return IStatus.WARNING;
		case TYPE_INFO:
		case TYPE_INFORMATION:
		default:
			return IStatus.INFO;
		}
	}

	/**
	 * Returns the text of the message.
	 *
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Reports the text with the severity of the message: shown to the user when the workbench runs, written to the
	 * log otherwise.
	 *
	 * @return the reported status
	 */
	@Override
	public IStatus execute(IProject project, IConfiguration configuration) {
		IStatus status = SdkCoreActivator.getInstance().createStatus(getSeverity(), text);
		if (PlatformUI.isWorkbenchRunning()) {
			StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.SHOW);
		} else {
			SdkCoreActivator.getInstance().log(status);
		}
		return status;
	}

	@Override
	public IStatus postExecute(IProject project, IConfiguration configuration) {
		return Status.OK_STATUS;
	}

	@Override
	public void convertToXml(Document document, Element parentElement) {
		Element messageElement = document.createElement(MESSAGE_ELEMENT);
		messageElement.setAttribute(MESSAGE_TYPE_ATTRIBUTE, type);
		messageElement.setAttribute(MESSAGE_TEXT_ATTRIBUTE, text);
		if (!conditionRef.isEmpty()) {
			messageElement.setAttribute("conditionRef", conditionRef); //$NON-NLS-1$
		}
		parentElement.appendChild(messageElement);
	}

	@Override
	public boolean isApplicable(IConfiguration configuration) {
		if (conditionRef.isEmpty() || sdkId == null) {
			return true;
		}
		Condition condition = ConditionsHolder.INSTANCE.getCondition(sdkId, toolChainId, conditionRef);
		return condition == null || condition.check(configuration);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, text, conditionRef);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MessageAction)) {
			return false;
		}
		MessageAction other = (MessageAction) obj;
		return Objects.equals(type, other.type) && Objects.equals(text, other.text)
				&& Objects.equals(conditionRef, other.conditionRef);
	}

}
