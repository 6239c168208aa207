package com.zebra.sdk.common.card.template.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.JobSideConfigInfo;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.ZebraCardImage;
import com.zebra.sdk.common.card.graphics.ZebraCardImageI;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.ZebraBarcodeFactory;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.job.template.internal.Template;
import com.zebra.sdk.common.card.job.template.internal.TemplateBarcode;
import com.zebra.sdk.common.card.job.template.internal.TemplateEllipse;
import com.zebra.sdk.common.card.job.template.internal.TemplateFont;
import com.zebra.sdk.common.card.job.template.internal.TemplateGraphic;
import com.zebra.sdk.common.card.job.template.internal.TemplateLine;
import com.zebra.sdk.common.card.job.template.internal.TemplatePrintData;
import com.zebra.sdk.common.card.job.template.internal.TemplatePrintType;
import com.zebra.sdk.common.card.job.template.internal.TemplateRectangle;
import com.zebra.sdk.common.card.job.template.internal.TemplateSide;
import com.zebra.sdk.common.card.job.template.internal.TemplateText;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility for handling graphics within a Template Job
 */
public class TemplateGraphicsUtil {
	private static final int MAX_OPACITY = 100;

	private TemplateHelperUtil templateHelper;

	public TemplateGraphicsUtil(TemplateHelperUtil templateHelper) {
		this.templateHelper = templateHelper;
	}

	/**
	 * Draw a barcode from a template job onto the specified graphics library.
	 *
	 * @param graphics The graphics library to draw the barcode onto.
	 * @param type The type of print job
	 * @param templateBarcode The barcode object to render onto the graphics library.
	 * @param fonts A list of fonts from the template job that the barcode may use for text rendering.
	 */
	private void drawTemplateBarcode(ZebraGraphics graphics, PrintType type, TemplateBarcode templateBarcode, List<TemplateFont> fonts) throws ZebraCardException {
		// A barcode without both a code and a value is skipped silently.
		if (!StringUtils.isNullOrEmpty(templateBarcode.code) && !StringUtils.isNullOrEmpty(templateBarcode.value)) {
			String value = templateBarcode.value;
			boolean showText = false;

			if (!StringUtils.isNullOrEmpty(templateBarcode.showText)) {
				// Text under the barcode is shown only for "true" or "yes", in any case.
				if (templateBarcode.showText.equalsIgnoreCase("true") || templateBarcode.showText.equalsIgnoreCase("yes"))
					showText = true;
			}

			// Get the font from the template settings.
			Paint font = TemplateTextUtil.getFont(templateBarcode, fonts);

			BarcodeUtil barcodeUtil = null;

			// The code is lowercased to match the enum constant names. An unknown code throws
			// IllegalArgumentException from valueOf.
			switch (TemplateBarcodeType.valueOf(templateBarcode.code.toLowerCase())) {
				case code39:
					barcodeUtil = ZebraBarcodeFactory.getCode39(graphics);
					break;
				case code128:
					barcodeUtil = ZebraBarcodeFactory.getCode128(graphics);
					break;
				case pdf417:
					barcodeUtil = ZebraBarcodeFactory.getCodePDF417(graphics);
					TemplateBarcodeUtil.configurePdf417(templateBarcode, barcodeUtil);
					break;
				case qrcode:
					barcodeUtil = ZebraBarcodeFactory.getQRCode(graphics);
					TemplateBarcodeUtil.configureQRCode(templateBarcode, barcodeUtil);
					break;
				case ean8:
					barcodeUtil = ZebraBarcodeFactory.getCodeEAN8(graphics);
					break;
				case ean13:
					barcodeUtil = ZebraBarcodeFactory.getCodeEAN13(graphics);
					break;
			}

			// Stays null only for a type this switch does not handle, in which case nothing is
			// drawn.
			if (barcodeUtil != null) {
				TemplateBarcodeUtil.configureGeneralOptions(templateBarcode, barcodeUtil, font.getTypeface(), showText);
				TemplateBarcodeUtil.drawBarcode(templateBarcode, value, barcodeUtil);
			}
		}
	}

	/**
	 * Draw an ellipse from a template job onto the specified graphics library.
	 *
	 * @param graphics The graphics library to draw the ellipse onto.
	 * @param type The type of print job
	 * @param templateEllipse The ellipse object to render onto the graphics library.
	 */
	private void drawTemplateEllipse(ZebraGraphics graphics, PrintType type, TemplateEllipse templateEllipse) {
		Integer fillColor = null;
		Integer lineColor = null;

		if (!StringUtils.isNullOrEmpty(templateEllipse.fillColor))
			fillColor = ImageUtils.colorFromString(templateEllipse.fillColor);

		if (!StringUtils.isNullOrEmpty(templateEllipse.color))
			lineColor = ImageUtils.colorFromString(templateEllipse.color);

		// With neither color given, only a black outline is drawn. With only a fill color, the
		// outline stays null.
		if (lineColor == null && fillColor == null)
			lineColor = Color.BLACK;

		graphics.drawEllipse(templateEllipse.xOffset, templateEllipse.yOffset, templateEllipse.width, templateEllipse.height,
			templateEllipse.thickness, lineColor, fillColor);
	}

	/**
	 * Draw a list of graphical elements from a template job onto the specified graphics library.
	 *
	 * @param graphics The graphics library to render the graphics onto.
	 * @param type The type of print job
	 * @param templateGraphicData The list of {@code TemplateGraphic} objects within a template job to render onto the graphics library.
	 * @param fonts A list of fonts from the template job that the graphics may use for text rendering.
	 * @return true if any graphics were rendered, false otherwise.
	 */
	private boolean drawTemplateGraphics(ZebraGraphics graphics, PrintType type, Map<Integer, Object> templateGraphicData, List<TemplateFont> fonts) throws ZebraCardException, IOException {
		boolean bFoundGraphics = false;

		if (templateGraphicData != null && templateGraphicData.size() > 0) {
			for (Map.Entry<Integer, Object> pair : templateGraphicData.entrySet()) {
				// Dispatch is by exact class, so subclasses and any other value types are skipped
				// and do not count as found. A null value throws NullPointerException.
				Class cls = pair.getValue().getClass();

				if (cls == TemplateGraphic.class) {
					if (((TemplateGraphic)pair.getValue()).getPrintType() != type)
						continue;

					drawTemplateImage(graphics, type, (TemplateGraphic)pair.getValue());
				} else if (cls == TemplateLine.class) {
					if (((TemplateLine)pair.getValue()).getPrintType() != type)
						continue;

					drawTemplateLine(graphics, type, (TemplateLine)pair.getValue());
				} else if (cls == TemplateEllipse.class) {
					if (((TemplateEllipse)pair.getValue()).getPrintType() != type)
						continue;

					drawTemplateEllipse(graphics, type, (TemplateEllipse)pair.getValue());
				} else if (cls == TemplateRectangle.class) {
					if (((TemplateRectangle)pair.getValue()).getPrintType() != type)
						continue;

					drawTemplateRectangle(graphics, type, (TemplateRectangle)pair.getValue());
				} else if (cls == TemplateBarcode.class) {
					if (((TemplateBarcode)pair.getValue()).getPrintType() != type)
						continue;

					drawTemplateBarcode(graphics, type, (TemplateBarcode)pair.getValue(), fonts);
				} else if (cls == TemplateText.class) {
					if (((TemplateText)pair.getValue()).getPrintType() != type)
						continue;

					drawTemplateText(graphics, type, (TemplateText)pair.getValue(), fonts);
				} else
					continue;

				// Reached only for an element that matched the print type and was drawn.
				bFoundGraphics = true;
			}
		}

		return bFoundGraphics;
	}

	/**
	 * Draw an image from a template job onto the specified graphics library.
	 *
	 * @param graphics The graphics library to render the image onto.
	 * @param type The type of the print job
	 * @param templateImage The image object to render onto the graphics library.
	 */
	private void drawTemplateImage(ZebraGraphics graphics, PrintType type, TemplateGraphic templateImage) throws IOException {
		if (templateImage.value != null && !templateImage.value.isEmpty()) {
			String filename = templateImage.value;

			// A name with no extension is treated as a bitmap, so "logo" becomes "logo.bmp". The
			// delete below uses this extended name.
			if (StringUtils.isNullOrEmpty(templateHelper.getExtension(filename)))
				filename = filename + ".bmp";

			byte[] data = templateHelper.getTemplateImageData(filename);

			RotationType rotation = RotationType.RotateNoneFlipNone;
			// Any rotation other than 90, 180 or 270 is drawn unrotated.
			switch (templateImage.rotation) {
				case 90:
					rotation = RotationType.Rotate90FlipNone;
					break;
				case 180:
					rotation = RotationType.Rotate180FlipNone;
					break;
				case 270:
					rotation = RotationType.Rotate270FlipNone;
					break;
			}

			//This maps a number between [0, 100] to [100, 0].
			int opacity = MAX_OPACITY - templateImage.opacity;

			// The inverted value is passed without clamping, so an opacity of 30 becomes 70, and
			// values outside 0 to 100 go through as is.
			graphics.drawImage(data, templateImage.xOffset, templateImage.yOffset, templateImage.width, templateImage.height, opacity, rotation);

			// Unlike the other flags, only the exact lowercase "true" deletes the file, and only
			// after it has been drawn.
			if (templateImage.delete != null && templateImage.delete.equals("true")) {
				if (FileUtils.exists(filename) && !FileUtils.delete(filename))
					System.out.println("Error deleting file [" + templateImage.value + "]");
			}
		}
	}

	/**
	 * Draw a line from a template job onto the specified graphics library.
	 *
	 * @param graphics The graphics library to draw the line onto.
	 * @param type The type of print job
	 * @param templateLine The line object to render onto the graphics library.
	 */
	private void drawTemplateLine(ZebraGraphics graphics, PrintType type, TemplateLine templateLine) {
		// Lines default to black when no color is given.
		int lineColor = Color.BLACK;

		if (!StringUtils.isNullOrEmpty(templateLine.color))
			lineColor = ImageUtils.colorFromString(templateLine.color);

		graphics.drawLine(new PointF(templateLine.x1, templateLine.y1), new PointF(templateLine.x2, templateLine.y2), templateLine.thickness, lineColor);
	}

	/**
	 * Draw a rectangle from a template job onto the specified graphics library.
	 *
	 * @param graphics The graphics library to draw the rectangle onto.
	 * @param type The type of print job
	 * @param templateRectangle The rectangle object to render onto the graphics library.
	 */
	private void drawTemplateRectangle(ZebraGraphics graphics, PrintType type, TemplateRectangle templateRectangle) {
		Integer fillColor = null;
		Integer lineColor = null;

		if (!StringUtils.isNullOrEmpty(templateRectangle.fillColor))
			fillColor = ImageUtils.colorFromString(templateRectangle.fillColor);

		if (!StringUtils.isNullOrEmpty(templateRectangle.color))
			lineColor = ImageUtils.colorFromString(templateRectangle.color);

		// With neither color given, only a black outline is drawn. With only a fill color, the
		// outline stays null.
		if (lineColor == null && fillColor == null)
			lineColor = Color.BLACK;

		// A radius of zero or less gives square corners.
		if (templateRectangle.radius > 0)
			graphics.drawRoundedRectangle(templateRectangle.xOffset, templateRectangle.yOffset, templateRectangle.width, templateRectangle.height,
				templateRectangle.radius, templateRectangle.thickness, lineColor, fillColor);
		else
			graphics.drawRectangle(templateRectangle.xOffset, templateRectangle.yOffset, templateRectangle.width, templateRectangle.height,
				templateRectangle.thickness, lineColor, fillColor);
	}

	/**
	 * Draw a text line from a template job onto the specified graphics library.
	 *
	 * @param graphics The graphics library to draw the text on.
	 * @param type The type of print job
	 * @param templateText The text object to render onto the graphics library.
	 * @param fonts A list of fonts from the template job that the text may use for text rendering.
	 */
	private void drawTemplateText(ZebraGraphics graphics, PrintType type, TemplateText templateText, List<TemplateFont> fonts) {
		if (!StringUtils.isNullOrEmpty(templateText.value)) {
			int foregroundColor = Color.BLACK;
			// MonoK text is always black; any color in the template is ignored.
			if (type != PrintType.MonoK && !StringUtils.isNullOrEmpty(templateText.color))
				foregroundColor = ImageUtils.colorFromString(templateText.color);

			TextAlignment horizontalAlignment = TextAlignment.Left;
			TextAlignment verticalAlignment = TextAlignment.Center;

			if (!StringUtils.isNullOrEmpty(templateText.alignment))
				horizontalAlignment = TemplateTextUtil.getTextAlignment(templateText.alignment);

			if (!StringUtils.isNullOrEmpty(templateText.verticalAlignment))
				verticalAlignment = TemplateTextUtil.getTextAlignment(templateText.verticalAlignment);

			Paint font = TemplateTextUtil.getFont(templateText, fonts);
			// The typeface is set on the graphics here because drawText only receives the size and
			// color.
			graphics.setFont(font.getTypeface());
			// Alignment and shrink-to-fit apply only when both width and height are positive.
			// Otherwise the text is drawn at its offset point.
			if (templateText.width > 0 && templateText.height > 0) {
				boolean shrinkToFit = !StringUtils.isNullOrEmpty(templateText.shrinkToFit) && (templateText.shrinkToFit.equalsIgnoreCase("yes") || templateText.shrinkToFit.equalsIgnoreCase("true"));
				graphics.drawText(templateText.value, templateText.xOffset, templateText.yOffset, templateText.width,
					templateText.height, templateText.angle, horizontalAlignment, verticalAlignment, font.getTextSize(), foregroundColor, shrinkToFit);
			}
			else {
				graphics.drawText(templateText.value, templateText.xOffset, templateText.yOffset, templateText.angle, font.getTextSize(), foregroundColor);
			}
		}
	}

	/**
	 * Render the contents of a template job onto the graphics library associated with the printer.
	 *
	 * @param context The Android context to use for utilities such as rendering.
	 * @param printer The printer associated with the template job.
	 * @param template The template job containing the contents to render.
	 * @param job The Template job model containing the render information.
	 */
	public void populateGraphicsData(Context context, ZebraCardPrinter printer, Template template, TemplateJob job) throws ZebraCardException, IOException, IllegalAccessException {
		ZebraCardGraphics graphicsUtil = null;

		try {
			// Any graphics data from an earlier call is replaced, not appended to. With no sides
			// the list stays empty and no graphics instance is created.
			job.graphicsData = new ArrayList<>();

			if (template.sides != null && template.sides.size() > 0) {
				graphicsUtil = new ZebraCardGraphics(printer);
				PrinterModel printerModel = graphicsUtil.getPrinterModel();

				for (TemplateSide side : template.sides) {
					TemplatePrintData printData = templateHelper.sortPrintData(side);

					for (TemplatePrintType printType : side.printTypes) {
						PrintType type = templateHelper.getTemplateObjectPrintType(printType);
						// Stores the resolved type on the template print type for later use.
						printType.setPrintType(type);

						// Handle special case for overlay/helper images
						if ((type == PrintType.Helper || type == PrintType.Overlay) && printType.graphicData == null) {
							GraphicsInfo info = new GraphicsInfo();
							info.side = CardSide.fromString(side.name);
							info.graphicType = GraphicType.NA;
							info.printType = type;
							info.graphicData = null;

							if (!StringUtils.isNullOrEmpty(printType.fill))
								info.fillColor = ImageUtils.integerFromColorString(printType.fill);

							job.graphicsData.add(info);
							continue;
						}

						// Only the first pass uses the instance built with the printer. Later
						// passes build one without a printer and copy in the model read at the
						// start, so model checks such as the one in rotateImage keep working.
						if (graphicsUtil == null) {
							graphicsUtil = new ZebraCardGraphics(null);
							graphicsUtil.setPrinterModel(printerModel);
						}

						// Render the card image
						try {
							// The copy is taken before initialize() runs for this pass, so the job
							// keeps the graphics state as it was before this side and print type
							// were set up.
							job.zebraCardGraphics = (ZebraGraphicsI) graphicsUtil.clone();
						} catch (CloneNotSupportedException e) {
							throw new ZebraCardException(e.getLocalizedMessage(), e);
						}
						ZebraCardGraphics g2d = graphicsUtil;

						g2d.initialize(context, 0, 0, OrientationType.fromString(side.orientation), type, null);
						g2d.setPaintFlags(1);

						// Render graphical elements from the template
						boolean bFoundGraphics = drawTemplateGraphics(g2d, type, printData.unorderedData, template.fonts);
						bFoundGraphics |= drawTemplateGraphics(g2d, type, printData.orderedData, template.fonts);

						// An image entry is added only when at least one element matched this
						// print type. A print type with no matching elements adds nothing to
						// graphicsData.
						if (bFoundGraphics) {
							ZebraCardImageI zebraCardImageI = g2d.createImage();
							if (zebraCardImageI != null) {
								zebraCardImageI = rotateImage(g2d, side, zebraCardImageI);

								// Handle common info
								GraphicsInfo info = new GraphicsInfo();
								info.side = CardSide.fromString(side.name);
								info.graphicType = GraphicType.BMP;
								info.printType = type;

								if (!StringUtils.isNullOrEmpty(printType.fill))
									info.fillColor = ImageUtils.integerFromColorString(printType.fill);

								if (!StringUtils.isNullOrEmpty(printType.preheat))
									info.preheat = Integer.parseInt(printType.preheat);

								info.graphicData = zebraCardImageI;
								job.graphicsData.add(info);
							}
						}

						// Clean up
						graphicsUtil.close();
						// Clearing the reference makes the next pass build a fresh instance, and
						// stops the finally block from closing this one a second time.
						graphicsUtil = null;
					}
				}
			}
		} finally {
			// This only runs when an exception left an instance open, or when the last pass was a
			// Helper/Overlay entry that skipped the close.
			if (graphicsUtil != null)
				graphicsUtil.close();
		}
	}

	/**
	 * Populate the configuration information for the template job.
	 *
	 * @param template The template job model containing all information of the job.
	 * @param templateJob The Template job model to populate with general configuration information.
	 */
	public void populateTemplateJobInfo(Template template, TemplateJob templateJob) {
		templateJob.jobInfo = new JobConfigInfo();

		templateJob.jobInfo.cardDestination = StringUtils.isNullOrEmpty(template.cardDestination) ? null : CardDestination.fromString(template.cardDestination);
		templateJob.jobInfo.cardSource = StringUtils.isNullOrEmpty(template.cardSource) ? null : CardSource.fromString(template.cardSource);
		// A zero or negative thickness falls back to 30.
		templateJob.jobInfo.cardThickness = template.cardThickness > 0 ? template.cardThickness : 30;
		templateJob.jobInfo.cardType = Integer.toString(template.cardType);
		// template.delete must not be null here, or this throws NullPointerException. "yes" and
		// "true" are matched in any case.
		templateJob.jobInfo.deleteJob = template.delete.equalsIgnoreCase("yes") || template.delete.equalsIgnoreCase("true");
	}

	/**
	 * Populate the configuration information for each side of the template job.
	 *
	 * @param template The template job model containing all information regarding the job.
	 * @param templateJob The Template job model to populate with side-by-side information.
	 */
	public void populateTemplateSideInfo(Template template, TemplateJob templateJob) {
		templateJob.jobSideInfo = new HashMap<>();

		// The normalized values are written back into the side, so later reads of kMode,
		// orientation, rotation and sharpness see the defaults rather than empty strings. Unlike
		// populateGraphicsData, this assumes template.sides is not null.
		for (TemplateSide side : template.sides) {
			JobSideConfigInfo jobSideConfigInfo = new JobSideConfigInfo();

			KOptimizationType kMode = StringUtils.isNullOrEmpty(side.kMode) ? KOptimizationType.Mixed : KOptimizationType.fromString(side.kMode);
			jobSideConfigInfo.kMode = kMode;
			side.kMode = kMode.toString();

			OrientationType orientation = StringUtils.isNullOrEmpty(side.orientation) ? OrientationType.Landscape : OrientationType.fromString(side.orientation);
			jobSideConfigInfo.orientation = orientation;
			side.orientation = orientation.toString();

			jobSideConfigInfo.rotation = ImageRotation.fromInteger(StringUtils.isNullOrEmpty(side.rotation) ? 0 : Integer.parseInt(side.rotation));
			side.rotation = jobSideConfigInfo.rotation.toString();

			SharpeningLevel sharpness = StringUtils.isNullOrEmpty(side.sharpness) ? SharpeningLevel.Normal : SharpeningLevel.fromString(side.sharpness);
			jobSideConfigInfo.sharpness = sharpness;
			side.sharpness = sharpness.toString();

			// Sides with the same name map to the same key, so the last one wins.
			templateJob.jobSideInfo.put(CardSide.fromString(side.name), jobSideConfigInfo);
		}
	}

	/**
	 * Rotate an image for properly alignment when printing.
	 *
	 * @param g2d The graphics library to use for image manipulation.
	 * @param templateSide The template side to which the image belongs.
	 * @param graphicsData The image to rotate.
	 * @return An image rotated to the proper orientations.
	 */
	public ZebraCardImageI rotateImage(ZebraGraphics g2d, TemplateSide templateSide, ZebraCardImageI graphicsData) throws IOException {
		RotationType rotation = RotationType.RotateNoneFlipNone;

		if (!StringUtils.isNullOrEmpty(templateSide.rotation) && templateSide.rotation.equals("180"))
			rotation = RotationType.Rotate180FlipNone;

		// g2d must be a ZebraCardGraphics, or this cast throws ClassCastException.
		ZebraCardGraphics g2dImp = (ZebraCardGraphics) g2d;

		// Rotate the image if the printer is a ZXP Series 1 or 3.
		if ((g2dImp.getPrinterModel() == PrinterModel.ZXPSeries1 || g2dImp.getPrinterModel() == PrinterModel.ZXPSeries3)
				&& rotation == RotationType.Rotate180FlipNone){
			return new com.zebra.sdk.common.card.graphics.ZebraCardImage(g2d.rotateImage(graphicsData.getImageData(), rotation));
		} else {
			return graphicsData;
		}
	}
}
