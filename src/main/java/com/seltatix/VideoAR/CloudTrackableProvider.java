/*
 * Builds content packs from encrypted metadata that arrives with cloud-recognized trackables, and
 * serves them later by trackable name. registerContent base64-decodes the metadata, decrypts it
 * with the key from ContentConfig, parses the JSON and maps the first content entry to a gallery,
 * video, image or HTML pack. getContent returns only packs registered earlier, so registration
 * must come before lookup for a given name.
 */
package com.seltatix.VideoAR;

import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.ContentPackGallery;
import com.seltatix.VideoAR.content.ContentPackHtml;
import com.seltatix.VideoAR.content.ContentPackImage;
import com.seltatix.VideoAR.content.ContentPackVideo;
import com.seltatix.VideoAR.content.ContentType;
import com.seltatix.VideoAR.networking.ContentDataJson;
import com.seltatix.VideoAR.networking.ContentJson;
import com.seltatix.VideoAR.networking.MetadataJson;
import com.seltatix.VideoAR.networking.RequestException;
import com.seltatix.VideoAR.other.CryptoService;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.androidutils.DebugLog;
import com.google.common.base.Optional;
import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.InvalidKeyException;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.inject.Inject;

public class CloudTrackableProvider implements ITrackableProvider {

	/**
	 * Keyed by trackable name, so registering the same name again replaces the earlier pack.
	 * Hashtable synchronizes each individual call.
	 */
	private Hashtable<String, ContentPack> registeredContent = new Hashtable<String, ContentPack>();
	
	@Inject
	private ApkContentConfig config;
	
	public void registerContent(String trackableName, String metadata) throws RequestException {
		DebugLog.debug("metadata: " + metadata);
		// Base64 decoding happens before decryption, and malformed base64 makes Guava's decoder
		// throw IllegalArgumentException instead of RequestException.
		byte [] metadataBytes = BaseEncoding.base64().decode(metadata);
		String metadataDecrypted;
		try {
			metadataDecrypted = CryptoService.decryptToString(config.getConfig().getMetadataCryptoKey(), metadataBytes);
		} catch (BadPaddingException e) {
			throw new RequestException(e);
		} catch (InvalidKeyException e) {
			throw new RequestException(e);
		} catch (IllegalBlockSizeException e) {
			throw new RequestException(e);
		}
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		DebugLog.debug("metadataDecrypted: " + metadataDecrypted);
		// Optional.of throws NullPointerException when Gson returns null (for example, for empty
		// input), so a missing section fails at this point instead of later.
		MetadataJson metadataJson = Optional.of(gson.fromJson(metadataDecrypted, MetadataJson.class)).get();
		
		ContentDataJson contentData = Optional.of(metadataJson.getContentData()).get();
		// Only the first content entry is used, and an empty list throws
		// IndexOutOfBoundsException.
		ContentJson content = Optional.of(contentData.getContent()).get().get(0);
		String contentType = content.getContentType();
		ContentPack contentPack;
		ContentType type = ContentType.get(contentType);
		if (type == ContentType.Gallery) {
			ContentPackGallery gallery = new ContentPackGallery(trackableName);
			// Galleries keep the whole URL list, while the other three types take only its first
			// element.
			gallery.setGalleryUrls(content.getUrl());
			contentPack = gallery;
		} else if (type == ContentType.Video) {
			ContentPackVideo video = new ContentPackVideo(trackableName);
			video.setFileName(content.getUrl().get(0));
			contentPack = video;
		} else if (type == ContentType.Image) {
			ContentPackImage image = new ContentPackImage(trackableName);
			image.setImageUrl(content.getUrl().get(0));
			contentPack = image;
		} else if (type == ContentType.Html) {
			ContentPackHtml html = new ContentPackHtml(trackableName);
			html.setUrl(content.getUrl().get(0));
			contentPack = html;
		} else {
			// Any other type is rejected before the map is written, so a failed call leaves
			// earlier registrations intact.
			throw new RequestException("Unhandled content type: " + type.name());
		}
		registeredContent.put(trackableName, contentPack);
	}
	
	@Override
	public ContentPack getContent(String trackableName) throws RequestException {
		ContentPack contentPack = registeredContent.get(trackableName);
		if (contentPack == null) {
			throw new RequestException("No registered trackable with name: " + trackableName);
		}
		return contentPack;
	}
}
