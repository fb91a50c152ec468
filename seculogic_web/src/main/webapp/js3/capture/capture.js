// PhantomJS script run by CommonServiceServlet3.capture:
// capture.js <url> <pngFile> <cookieName> <cookieValue> <width> <height> <cookieDomain>
var system = require('system');
var page = require('webpage').create();
var args = system.args;

phantom.addCookie({name: args[3], value: args[4], domain: args[7], path: '/'});
page.viewportSize = {width: parseInt(args[5], 10), height: parseInt(args[6], 10)};
page.open(args[1], function (status) {
    if (status !== 'success') {
        phantom.exit(1);
        return;
    }
    window.setTimeout(function () {
        page.render(args[2]);
        phantom.exit(0);
    }, 500);
});
