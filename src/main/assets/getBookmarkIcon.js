// Evaluated by BrowserFavActivity when a page starts loading; getIconUrl() is called when it has finished.
// Returns the absolute URL of the page's largest apple-touch-icon, or null when it has none.
function getIconUrl() {
    var links = document.getElementsByTagName('link');
    var iconUrl = null;
    var maxSize = -1;
    for (var i = 0; i < links.length; i++) {
        var rel = (links[i].getAttribute('rel') || '').toLowerCase();
        if (rel.indexOf('apple-touch-icon') === -1 || !links[i].href) {
            continue;
        }
        var size = parseInt(links[i].getAttribute('sizes') || '', 10);
        if (isNaN(size)) {
            size = 0;
        }
        if (size > maxSize) {
            maxSize = size;
            iconUrl = links[i].href;
        }
    }
    return iconUrl;
}
