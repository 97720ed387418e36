// Draws every page of the PDF at url, one canvas after another, as wide as the page (PDF.js from
// the build: pdfjs/pdf.min.js and pdfjs/pdf.worker.min.js, loaded before this script).
function showPdfPages(url) {
  pdfjsLib.getDocument(url).promise.then(function (pdf) {
    var number = 1;
    (function next() {
      if (number > pdf.numPages) return;
      pdf.getPage(number++).then(function (page) {
        var scale = document.body.clientWidth / page.getViewport({scale: 1}).width * (window.devicePixelRatio || 1);
        var viewport = page.getViewport({scale: scale});
        var canvas = document.createElement('canvas');
        canvas.width = viewport.width;
        canvas.height = viewport.height;
        document.body.appendChild(canvas);
        page.render({canvasContext: canvas.getContext('2d'), viewport: viewport}).promise.then(next);
      });
    })();
  }, function (error) {
    document.body.textContent = error.message;
  });
}
