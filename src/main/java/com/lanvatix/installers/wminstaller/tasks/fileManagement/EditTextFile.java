package com.lanvatix.installers.wminstaller.tasks.fileManagement;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Edits a text-file (like config, ini, yaml) by replacing a specified text or
 * filling a line number with the specified new input
 */
public class EditTextFile extends FileManagementTask {

	private String old;
	private String replacement;
	private String fullLine;
	private int lineNumber = -1;

	public EditTextFile(String file) throws IOException {

		this.source(file);

	}

	public static EditTextFile builder(String file) throws IOException {
		return new EditTextFile(file);
	}

	/**
	 * @param lineNumber
	 *            the line number to edit. Used together with the replacement
	 *            method or other methods.
	 * @return EditTextFile the TextEditor Builder
	 */
	public EditTextFile line(int lineNumber) {
		this.lineNumber = lineNumber;
		return this;
	}

	public EditTextFile replaceText(String target_word,
			String replacement_word) {
		old = target_word;
		replacement = replacement_word;
		return this;
	}

	/**
	 * @param lineNumber
	 *            the line number in the text file to edit
	 * @param newLine
	 *            replace the content of the specified line number with this
	 * @return EditTextFile the TextEditor Builder
	 */
	public EditTextFile replaceLine(int lineNumber, String newLine) {
		this.lineNumber = lineNumber;
		this.fullLine = newLine;
		return this;
	}

	@Override
	public Void execute() throws Exception {

		replace();
		return null;
	}

	/**
	 * Rewrites the file line by line, applying the configured line or text
	 * replacement.
	 * 
	 * @throws IOException
	 */
	private void replace() throws IOException {

		BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
		String line = "";
		String fullText = "";
		int count = 0;

		try {
			while ((line = reader.readLine()) != null) {

				count++;
				if (fullLine != null && lineNumber == count) {
					fullText += fullLine + "\r\n";
				} else if (lineNumber != -1 && lineNumber != count) {
					fullText += line + "\r\n";
				} else {
					fullText += line.replace(old, replacement) + "\r\n";
				}

			}
		} finally {
			reader.close();
		}

		FileWriter writer = new FileWriter(sourceFile);
		try {
			writer.write(fullText);
		} finally {
			writer.close();
		}

	}

}
