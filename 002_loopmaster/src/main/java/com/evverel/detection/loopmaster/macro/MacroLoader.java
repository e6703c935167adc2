/*
 * Runs the whole load-and-start flow in its constructor. It offers to restart the last macro path
 * stored in preferences, otherwise asks the user to pick a .macro file, records that path, and
 * parses it with MacroParser. After a second confirmation it reinitialises the detector model and
 * hands the commands to the program's MacroDriver. Cancelling the file dialog, a failed or empty
 * parse, or declining the start prompt starts nothing.
 */
package com.evverel.detection.loopmaster.macro;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class MacroLoader
{
  private static final List<String> VALID_EXTENSIONS = Arrays.asList(".macro");
  
  public MacroLoader()
  {
    List<MacroCommand> commands = null;
    File file = null;
    
    String lastSelectedMacro = ProgramController.getInstance().getPreferencesModel().getLastSelectedMacro();

    if (lastSelectedMacro != null)
    {
      file = new File(lastSelectedMacro);
      
      ResourceLoader loader = ResourceLoader.getInstance();
      // Any answer other than Yes, including closing the dialog, falls back to the file dialog.
      if (DialogFactory.showYesNoDialog(loader.getString("Dialogs", "MacroLoader.RestartMacro.Title"),
                                        String.format(loader.getString("Dialogs", "MacroLoader.RestartMacro.Content"),
                                        file.getName())) != JOptionPane.YES_OPTION)
      {
        file = loadMacroFile();
      }
    }
    else
    {
      file = loadMacroFile();
    }

    if (file != null)
    {
      // The path is stored before parsing, so even a file that fails to parse is offered again
      // next time.
      ProgramController.getInstance().getPreferencesModel().setLastSelectedMacro(file.getAbsolutePath());
      commands = parseMacroFile(file);
    }
    
    // The parser returns null when parsing failed or was cancelled, and an empty list when no cmd
    // element produced data.
    if (commands != null && commands.size() > 0)
    {
      ResourceLoader loader = ResourceLoader.getInstance();
      if (DialogFactory.showYesNoDialog(loader.getString("Macros", "MacroLoader.StartMacroDialog.Title"),
                                        String.format(loader.getString("Macros", "MacroLoader.StartMacroDialog.Body"),
                                        file.getName())) == JOptionPane.YES_OPTION)
      {
        // The detector model is reinitialised before the first command is sent.
        ProgramController.getInstance().getDetectorModel().init();
        ProgramController.getInstance().getMacroDriver().startMacro(commands);
      }
    }
  }
  
  private File loadMacroFile()
  {
    PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
    
    File file = DialogFactory.showOpenFileDialog(VALID_EXTENSIONS, prefs.getLastSelectedPath());
    
    if (file != null)
    {
      // The parent directory is remembered so the next open dialog starts there.
      prefs.setLastSelectedPath(file.getParent());
    }
    
    return file;
  }
  
  private List<MacroCommand> parseMacroFile(File file)
  {
    MacroParser parser = new MacroParser();
    
    parser.parseFile(file);

    return parser.getCommands();
  }
}
