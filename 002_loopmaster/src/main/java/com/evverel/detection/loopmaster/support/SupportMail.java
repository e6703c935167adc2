/*
 * Opens the user's default mail client with a prepared support request, and does all of its work
 * in the constructor. The two addresses have built-in defaults that the Support node of the ini
 * preferences can override. The support type chooses the address and subject, and the body holds a
 * localized placeholder followed by a generated line with program version and time. Given
 * attachments are copied into a new temp folder that is opened in the file explorer, because a
 * mailto link carries no files and the user has to attach them by hand.
 */
package com.evverel.detection.loopmaster.support;

import com.evverel.detection.files.Files;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.ContactSupportDialog.SupportType;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;
import com.evverel.detection.util.TimeString;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import org.bushe.swing.event.EventBus;

public class SupportMail
{
	/**
	 * Defaults used when no ini is available or it lacks the keys.
	 */
	private String	supportMail			= "detection-support@mail.example";
	private String	loopmasterMail		= "loopmaster-support@mail.example";

	public SupportMail(SupportType type, List<File> attachments, Date time)
	{
		Preferences ini = ProgramController.getInstance().getLoopMasterIni();

		if (ini != null)
		{
			Preferences support = ini.node("Support");

			this.supportMail = support.get("SupportMailAddress", supportMail);
			this.loopmasterMail = support.get("LoopMasterSupportMailAddress", loopmasterMail);
		}

		String address = createAddress(type);
		String subject = createSubject(type);
		String body = createBody(type, time);

		// The two-argument constructor passes null here, so the notice dialog and the folder
		// appear only when attachments are given.
		if (attachments != null)
		{
			DialogFactory.showInfoDialog(ResourceLoader.getInstance().getString("Support", "SupportMail.AttachmentNotification"));
			openAttachments(attachments);
		}

		try
		{
			// URLEncoder uses form encoding, where a space becomes +, but mailto needs %20, so
			// each + is swapped; a literal + was already encoded as %2B and stays intact. Example:
			// "Support Request" becomes Support%20Request.
			body = URLEncoder.encode(body, "UTF-8").replace("+", "%20");
			subject = URLEncoder.encode(subject, "UTF-8").replace("+", "%20");
			// The address goes into the URI without encoding.
			URI uri = new URI("mailto:" + address + "?subject=" + subject + "&body=" + body);
			Desktop.getDesktop().mail(uri);
		} catch (Exception e)
		{
			EventBus.publish(e);
			EventBus.publish("LogError", "SupportMail: Failed to open standard mail client!");
			// The message is formatted with the detector support address whatever the type.
			EventBus.publish("Error", String.format(ResourceLoader.getInstance().getString("Support", "SupportMail.UnableToOpenEmailClient"), supportMail));
		}
	}

	private void openAttachments(List<File> attachments)
	{
		try
		{
			String tempPath = System.getProperty("java.io.tmpdir");
			// The first attachment's digest is added to the timestamp in the folder name; an empty
			// list makes get(0) throw, and the catch below reports it.
			String digest = getMD5Checksum(attachments.get(0).getAbsolutePath());
			File temp = new File(tempPath + "/LoopMaster/" + (new SimpleDateFormat("yyyyMMdd-hhmmss")).format(new Date()) + "-" + digest);

			temp.mkdirs();

			for (File file : attachments)
			{
				// Each file is copied into the folder under its bare file name.
				Files.copy(file.getAbsolutePath(), temp + "/" + file.getName());
			}

			Desktop.getDesktop().open(temp);
		} catch (Exception e)
		{
			System.out.println(e);
			EventBus.publish("LogError", "SupportMail: Failed to open standard file explorer!");
			EventBus.publish(e);
		}
	}

	/**
	 * Reads the file in 1024-byte blocks to feed the MD5 digest, so the file is never held in
	 * memory whole; read returns -1 at the end and the stream is closed by try-with-resources.
	 */
	private byte[] createChecksum(String filename) throws Exception
	{
		try (InputStream fis = new FileInputStream(filename))
		{
			byte[] buffer = new byte[1024];
			MessageDigest complete = MessageDigest.getInstance("MD5");
			int numRead;

			do
			{
				numRead = fis.read(buffer);
				if (numRead > 0)
				{
					complete.update(buffer, 0, numRead);
				}
			} while (numRead != -1);

			return complete.digest();
		}
	}

	// converts the MD5 digest of the file to a lower case hex string
	private String getMD5Checksum(String filename) throws Exception
	{
		byte[] checksum = createChecksum(filename);
		String result = "";

		for (int i = 0; i < checksum.length; i++)
		{
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each
			// byte gives two digits with its leading zero kept: 0x0a gives 10a and then 0a.
			result += Integer.toString((checksum[i] & 0xff) + 0x100, 16).substring(1);
		}

		return result;
	}

	public SupportMail(SupportType type, Date time)
	{
		this(type, null, time);
	}

	/**
	 * Any type other than the two handled falls back to the detector address.
	 */
	private String createAddress(SupportType type)
	{
		if (type.equals(SupportType.LOOP_MASTER))
		{
			return loopmasterMail;
		} else if (type.equals(SupportType.DETECTOR))
		{
			return supportMail;
		} else
		{
			// should not happen;
			return supportMail;
		}
	}

	private String createSubject(SupportType type)
	{
		if (type.equals(SupportType.LOOP_MASTER))
		{
			return "Support Request LoopMaster";
		} else if (type.equals(SupportType.DETECTOR))
		{
			return "Support Request Detector";
		} else
		{
			// should not happen;
			return "Support Request";
		}
	}

	private String createBody(SupportType type, Date time)
	{
		StringBuilder builder = new StringBuilder();

		String buildInfo = "Email automatically created by LoopMaster " + LoopMaster.VERSION + " at "
		    + TimeString.get(time);

		builder.append(ResourceLoader.getInstance().getString("Support", "SupportMail.EnterTextHere"));
		builder.append("\n");

		// An underscore line as long as the build line separates the user's text from it, e.g. a
		// 50-character build line gets 50 underscores.
		for (int i = 0; i < buildInfo.length(); i++)
		{
			builder.append("_");
		}

		builder.append("\n" + buildInfo);

		return builder.toString();
	}
}
